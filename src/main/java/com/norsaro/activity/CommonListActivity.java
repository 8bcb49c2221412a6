/*
 * Lists the comments posted for one station, whose id comes from the StationId extra, ten per page
 * in a pull-to-refresh list backed by the inner Adapter. loadData requests the current pageIndex
 * from mWebAPI. Its callback builds a fresh list, copying earlier rows for later pages, and hands
 * it to the adapter. Each pull asks for the next page until the server's total count is reached,
 * then posts to refreshHandler to end the pull animation. The right title button and clickComment
 * both open PostCommentActivity for the same station.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.model.Comment;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class CommonListActivity extends BaseActivity {
    private PullToRefreshListView pullList;
    private ListView listView;
    private Adapter mAdapter;
    private List<Comment> list;
    //每页显示的记录数
    private final int pageSize = 10;
    // 当前页码
    private int pageIndex = 1;

    /**
     * Total comment count from the last successful response; onRefresh uses it to bound paging.
     */
    private int total = 0;
    /**
     * Station whose comments are listed; it stays 0 when the StationId extra is absent.
     */
    private long stationId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        netErrorLisenterTag = "CommonListActivity";
        bindLoadingViews();
        bindTitleViews();
        mTvTitle.setText(R.string.station_comment);
        mTvRight.setText(R.string.to_comment);
        bindViews();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        stationId = intent.getLongExtra("StationId", 0L);
        // Requests page 1, since pageIndex starts at 1.
        loadData(0);
    }

    // 定义Handler对象
    // 当有消息发送出来的时候就执行Handler的handleMessage()方法
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs from the message queue, after onRefresh has returned.
            pullList.onRefreshComplete();
            return false;
        }
    });


    // 绑定view
    private void bindViews() {
        pullList = (PullToRefreshListView) findViewById(R.id.pullList);
        listView = pullList.getRefreshableView();
        mAdapter = new Adapter(this);
        listView.setAdapter(mAdapter);
        pullList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    // The no-argument proxy changes the labels of both ends at once.
                    refreshView.getLoadingLayoutProxy().setPullLabel(
                            getString(R.string.pullUpToRefresh));
                    refreshView.getLoadingLayoutProxy().setReleaseLabel(
                            getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                            getString(R.string.loading));
                    int currentSize = 0;
                    if (list != null)
                        currentSize = list.size();
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            String.format(getString(R.string.total_info), total,
                                    currentSize));

                }
            }
        });
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // total 15 with pageSize 10 gives ceil(1.5) = 2 pages, so at page 2 only the toast
                // shows; total 0 gives 0, and nothing more is requested.
                if (pageIndex + 1 > Math.ceil(total / (double) pageSize)) {
                    CommonUtil.showToast(CommonListActivity.this, R.string.finish_all);
                } else {
                    pageIndex++;
                    loadData(0);
                }
                // Posted in both branches, so the animation ends even when no request is made; it
                // does not wait for the response.
                refreshHandler.sendEmptyMessage(1);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_right:
                Intent intent = new Intent(this, PostCommentActivity.class);
                intent.putExtra("StationId", stationId);
                startActivityWithAnim(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void clickReload() {
        loadData(0);
    }

    @Override
    public void clickComment() {
        Intent intent = new Intent(this, PostCommentActivity.class);
        intent.putExtra("StationId", stationId);
        startActivityWithAnim(intent);
    }

    public void loadData(int what) {
        mWebAPI.getStationEvaluation(stationId, pageSize, pageIndex, netErrorLisenterTag, new ResponseFactory<List<Comment>>(
                new TypeReference<WebResult<List<Comment>>>() {
                }) {
            @Override
            public void parseResponse(WebResult<List<Comment>> response) {
                layout_loading.setVisibility(View.GONE);
                // A later page is added to the rows already loaded, in a new list the adapter keeps.
                list = pageIndex > 1 ? new ArrayList<>(list) : new ArrayList<Comment>();
                if ("0000".equals(response.getResultCode())) {
                    total = response.getTotalCount();
                    // A null object shows the prompt to write a comment, whose button leads to
                    // clickComment; an empty list counts as success and just shows no rows.
                    if (response.getObject() != null) {
                        list.addAll(response.getObject());
                        mAdapter.reload(list);
                    } else {
                        showErrorOrNoData(R.string.query_comment_fail,
                                R.string.click_to_comment, R.drawable.tip1);
                    }
                } else {
                    // Any code other than "0000" shows the reload prompt, whose button calls
                    // clickReload and repeats the same page.
                    showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                }

            }

        });
    }

    //评论适配器
    private class Adapter extends BaseAdapter {
        private List<Comment> list = new ArrayList<>();
        private Context context;

        public Adapter(Context context) {
            this.context = context;
        }

        /**
         * Clears the previously held list before taking the new one, so a caller must pass a list
         * other than the one it passed before. loadData meets this by building a new list on every
         * response.
         */
        public void reload(List<Comment> datas) {
            if (list != null) {
                list.clear();
            }
            list = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Comment getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are found once per inflated row and cached in a ViewHolder on its tag;
            // recycled rows take the holder back from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_stationevaluation, parent, false);
                holder = new ViewHolder();
                holder.userId = (TextView) convertView
                        .findViewById(R.id.userId);
                holder.stationStar = (RatingBar) convertView
                        .findViewById(R.id.stationStar);
                holder.regDate = (TextView) convertView
                        .findViewById(R.id.regDate);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Comment comment = getItem(position);
            // The userinfo format string is filled with the comment's user id.
            holder.userId.setText(String.format(
                    getString(R.string.userinfo),
                    comment.getUserId()));
            holder.stationStar.setRating(comment.getStarNum());
            holder.regDate.setText(comment.getRegDate());
            holder.content.setText(comment.getContent());
            return convertView;
        }

        private class ViewHolder {
            private TextView userId, regDate, content;
            private RatingBar stationStar;

        }

    }


}
