/*
 * Shows the bus schedules for one route and date, read from the startcity, endcity and startdate
 * extras, ten rows per page in a pull-to-refresh list. Pulling down, or changing the date or sort
 * order, goes back to page 1, while pulling up asks for the next page until the total count
 * reported by the server is reached. Every request goes through getData. Its response callback
 * either replaces or appends to the shared list, hands it to the adapter, then posts to
 * refreshHandler to end the pull animation. The paths that change the query reset pageIndex to 1
 * through initQuery before requesting.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.adpter.BusOrderListAdapter;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.Log;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.List;

public class CityLineListActivity extends BaseActivity {
    // 下拉刷新
    private static final int PULLDOWNTOREFRESH = 5;
    // 前一天、当前日期、后一天、时间排序、价格排序
    private TextView tvPrevDay, tvCurMonth, tvNextDay, tvTime, tvPrice;
    /**
     * Wraps listView; bindViews sets its mode to BOTH, so each end of the list triggers its own
     * refresh callback.
     */
    private PullToRefreshListView mPullList;
    private ListView listView;
    private LinearLayout layoutBottom, layoutCurDay, layout_time;
    // 列表数据适配器
    private BusOrderListAdapter mAdapter;
    /**
     * Route and date of the query. startdate is a year-month-day string joined by "-"; the day
     * buttons and the date picker event rewrite it, and onClick splits it into three parts.
     */
    private String startCity, startdate, endcity;
    // 每页显示的记录数
    private final int pageSize = 10;
    // 当前页码
    private int pageIndex = 1;

    /**
     * Total row count from the last successful response; the pull-up handler compares it with
     * pageIndex to stop paging, and the pull labels display it.
     */
    private int total = 0;
    // 班次列表
    private List<BusSchedule> list = new ArrayList<BusSchedule>();

    // 排序--0时间从早到晚，1时间从晚到早，2价格从低到高，3价格从高到低
    private int orderCol = 0;

    /**
     * getData runs only after bindViews, because its response callback reloads mAdapter, which
     * bindViews creates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cityline_list);
        dialogTag = "CityLineListActivity";
        netErrorLisenterTag = "CityLineListActivity";
        bindTitleViews();
        bindLoadingViews();
        Intent intent = getIntent();
        startCity = intent.getStringExtra("startcity");
        endcity = intent.getStringExtra("endcity");
        startdate = intent.getStringExtra("startdate");
        // The title is set only when a start city was passed; otherwise the title view is left
        // unchanged.
        if (!StringUtils.isNullOrEmpty(startCity))
            mTvTitle.setText(String.format("%s-%s", startCity, endcity));
        mLayout_right.setVisibility(View.GONE);
        bindViews();
        getData(false);
        getUserInfo();
    }

    // 定义Handler对象
    // 当有消息发送出来的时候就执行Handler的handleMessage()方法
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Reached through a posted message instead of a direct call, so the refresh ends from
            // the message queue after the caller has returned, including when onPullUpToRefresh
            // declines to load.
            mPullList.onRefreshComplete();

            return false;
        }
    });

    // 加载班次数据
    private void getData(boolean showProgress) {
        // From page 2 on, the loading layout is hidden before the request, so paging never covers
        // the rows already shown.
        if (pageIndex > 1)
            layout_loading.setVisibility(View.GONE);

        new WebAPI().getScheduleList(startCity, endcity, startdate, orderCol,
                pageIndex, pageSize, showProgress, netErrorLisenterTag,
                new ResponseFactory<List<BusSchedule>>(
                        new TypeReference<WebResult<List<BusSchedule>>>() {
                        }) {

                    @Override
                    public void parseResponse(
                            WebResult<List<BusSchedule>> response) {
                        // Stops the pull animation whatever the result code turns out to be.
                        if (refreshHandler != null)
                            refreshHandler.sendEmptyMessage(1);
                        layout_loading.setVisibility(View.GONE);
                        // Only result code "0000" counts as success; any other code shows the
                        // failure view and leaves list and total as they were.
                        if ("0000".equals(response.getResultCode())) {
                            total = response.getTotalCount();
                            // Page 1 gets a new list rather than clearing the old one, so a
                            // pull-down keeps the old rows visible until the response arrives.
                            // Later pages append: with pageSize 10, page 3 adds rows 21 to 30 to
                            // the 20 already held.
                            if (pageIndex == 1) {
                                list = new ArrayList<BusSchedule>();

                            }
                            Log.d(response.getTotalCount() + "");
                            // An empty or missing page still reloads the adapter, so a date with
                            // no schedules shows an empty list before the no-data view appears.
                            if (response.getObject() != null
                                    && response.getObject().size() > 0) {
                                list.addAll(response.getObject());
                                mAdapter.reload(list);
                            } else {
                                mAdapter.reload(list);
                                showErrorOrNoData(R.string.query_station_fail,
                                        R.string.click_return, R.drawable.tip1);
                            }
                        } else {
                            showErrorOrNoData(R.string.query_station_fail,
                                    R.string.click_return, R.drawable.tip1);
                        }
                    }
                });
    }

    // 绑定view
    private void bindViews() {
        tvPrevDay = (TextView) findViewById(R.id.tvPrevDay);
        layoutCurDay = (LinearLayout) findViewById(R.id.layoutCurDay);
        tvCurMonth = (TextView) findViewById(R.id.tvCurDay);
        tvNextDay = (TextView) findViewById(R.id.tvNextDay);
        layout_time = (LinearLayout) findViewById(R.id.layout_time);
        mPullList = (PullToRefreshListView) findViewById(R.id.pullList);
        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        // Shows the date beside DateTimeUtil.getWeekStr's text for it; the day buttons and the
        // picker event rebuild this label the same way.
        tvCurMonth.setText(String.format("%s %s", startdate,
                DateTimeUtil.getWeekStr(startdate)));
        tvPrevDay.setOnClickListener(this);
        layoutCurDay.setOnClickListener(this);
        tvNextDay.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvPrice.setOnClickListener(this);

        // BOTH enables pull-down and pull-up, which the two methods of the OnRefreshListener2
        // below handle separately.
        mPullList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullList.getRefreshableView();
        // The adapter starts with the list field; getData later passes it the list to show through
        // reload.
        mAdapter = new BusOrderListAdapter(this, list, 2, dialogTag);
        listView.setAdapter(mAdapter);
        mPullList
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

                    @Override
                    public void onPullEvent(
                            PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                            PullToRefreshBase.Mode direction) {
                        // Labels are refreshed at the start of every pull, so the pull-up text
                        // shows current counts.
                        if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                            refreshView
                                    .getLoadingLayoutProxy(false, true)
                                    .setPullLabel(
                                            getString(R.string.pullUpToRefresh));
                            refreshView
                                    .getLoadingLayoutProxy(false, true)
                                    .setReleaseLabel(
                                            getString(R.string.releaseToRefresh));
                            refreshView.getLoadingLayoutProxy(false, true)
                                    .setRefreshingLabel(
                                            getString(R.string.loading));
                            int currentSize = 0;
                            if (list != null)
                                currentSize = list.size();
                            // getLoadingLayoutProxy(false, true) targets only the end (pull-up)
                            // layout and (true, false) only the start (pull-down) layout, so each
                            // direction gets its own text; the end one also shows total and the
                            // loaded row count through the total_info format.
                            refreshView.getLoadingLayoutProxy(false, true)
                                    .setLastUpdatedLabel(
                                            String.format(
                                                    getString(R.string.total_info),
                                                    total, currentSize));
                            refreshView.getLoadingLayoutProxy(true, false)
                                    .setPullLabel(
                                            getString(R.string.pullDownToRefresh));
                            refreshView.getLoadingLayoutProxy(true, false)
                                    .setReleaseLabel(
                                            getString(R.string.releaseToRefresh));
                            refreshView.getLoadingLayoutProxy(true, false)
                                    .setRefreshingLabel(
                                            getString(R.string.loading));
                        }
                    }
                });

        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Restarts at page 1 without clearing list; the page-1 response replaces it.
                pageIndex = 1;
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page count is ceil(total / pageSize). total 23 gives ceil(2.3) = 3, so from
                // page 3 a pull up only shows the finish toast; total 0 gives 0, so no page is
                // requested. The double cast matters: integer division would give 23 / 10 = 2 and
                // hide the last three rows.
                if (pageIndex + 1 > Math.ceil(total / (double) pageSize))
                {
                    CommonUtil.showToast(CityLineListActivity.this,
                            R.string.finish_all);
                    // Ends the pull animation here, since no response will arrive to do it.
                    refreshHandler.sendEmptyMessage(1);
                } else {
                    pageIndex++;
                    getData(false);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvTime:
                tvPrice.setText(R.string.price);
                // Time sort toggles between 0 and 1. From a price sort (2 or 3) it always goes to
                // 0, and the price label returns to its plain text.
                if (orderCol == 0) {
                    orderCol = 1;
                    tvTime.setText("时间从晚到早");
                } else {
                    orderCol = 0;
                    tvTime.setText("时间从早到晚");
                }
                initQuery(true);
                break;
            case R.id.tvPrevDay:
                // A previous day that DateTimeUtil.Lessthantoday flags is refused with a toast,
                // leaving startdate and the list unchanged.
                String date = DateTimeUtil.addDay(startdate, -1);
                if (DateTimeUtil.Lessthantoday(date)) {
                    CommonUtil.showToast(CityLineListActivity.this,
                            R.string.index_out_date);
                } else {
                    startdate = date;
                    tvCurMonth.setText(String.format("%s %s", startdate,
                            DateTimeUtil.getWeekStr(startdate)));
                    initQuery(true);
                }

                break;
            case R.id.layoutCurDay:
                Intent intent = new Intent(this, SelectDateActivity.class);
                // Sends year, month and day as separate extras. The month goes through
                // Integer.parseInt, so "03" is sent as "3", while the day keeps any leading zero.
                String[] calendar = startdate.split("-");
                intent.putExtra("y", calendar[0]);
                intent.putExtra("m", String.valueOf(Integer.parseInt(calendar[1])));
                intent.putExtra("d", calendar[2]);
                intent.putExtra("Predate",30);
                startActivityWithAnim(intent);
                break;
            case R.id.tvNextDay:
                String nextdate = DateTimeUtil.addDay(startdate, 1);
                // The next day is refused with a toast when DateTimeUtil.Morethanpredate flags it
                // against 29; startdate then stays as it is.
                if (DateTimeUtil.Morethanpredate(nextdate, 29)) {
                    CommonUtil.showToast(CityLineListActivity.this,
                            R.string.index_out_date);
                } else {
                    startdate = nextdate;
                    tvCurMonth.setText(String.format("%s %s", startdate,
                            DateTimeUtil.getWeekStr(startdate)));
                    initQuery(true);
                }
                break;
            case R.id.tvPrice:
                tvTime.setText(R.string.time);
                // Price sort toggles between 2 and 3; from a time sort it always starts at 2, low
                // to high.
                if (orderCol == 2) {
                    orderCol = 3;
                    tvPrice.setText("价格从高到底");
                } else {
                    orderCol = 2;
                    tvPrice.setText("价格从低到高");
                }
                initQuery(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests on mWebAPI before super.onDestroy tears the activity down.
        mWebAPI.cancelAllRequest();
        super.onDestroy();
    }

    /**
     * 选择器事件监听
     *
     * @param event
     */
    public void onEvent(SelectDayEvent event) {
        String y = event.getYear();
        String m = event.getMonth();
        String d = event.getDay();
        // Pads a one-digit month or day with a leading zero, so month "3" and day "7" become "03"
        // and "07", matching the form startdate takes elsewhere.
        StringBuffer buffer = new StringBuffer();
        buffer.append(y + "-");
        if (m.length() == 1) {
            buffer.append("0" + m + "-");
        } else {
            buffer.append(m + "-");
        }
        if (d.length() == 1) {
            buffer.append("0" + d);
        } else {
            buffer.append(d);
        }

        startdate = buffer.toString();
        tvCurMonth.setText(String.format("%s %s", buffer.toString(),
                DateTimeUtil.getWeekStr(buffer.toString())));
        initQuery(true);

    }

    // 查询
    private void initQuery(boolean showProgress) {
        // Empties the rows and resets to page 1 so the changed query starts over; the page-1
        // response then replaces list.
        if (list != null)
            list.clear();
        pageIndex = 1;
        getData(showProgress);
    }

    @Override
    public void clickReload() {
        // Retries with the current pageIndex and showProgress true, without resetting to page 1.
        getData(true);
    }

    public void onEvent(BaseEvent event) {
        // LOGIN_SUCCESS refreshes user info and CLICK_TO_HOME closes this screen; others are ignored.
        switch (event.getFlag()) {
            case BaseEvent.LOGIN_SUCCESS:
                getUserInfo();
                break;
            case BaseEvent.CLICK_TO_HOME:
                finish();
                break;
            default:
                break;
        }
    }

}
