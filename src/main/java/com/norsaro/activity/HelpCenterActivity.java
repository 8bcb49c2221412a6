/*
 * Builds the help page as a growing stack of blocks inside a ScrollView. getHelpType appends a
 * block of categories. Tapping a category appends its title and calls getAnswer, which appends a
 * block of that category's questions. Tapping a question appends its text and, when it has an
 * answer, a one-row block showing that answer. QuestionTypeAndListAdapter's type value (0, 1 or 2)
 * decides which field a row shows and what a tap does. Every append sends message 0 to
 * InnerHandler, which scrolls to the bottom. Blocks are only ever added, so repeated taps keep
 * lengthening the page.
 */
package com.norsaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.model.QuestionType;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.LinearLayoutForListView;
import com.sz12308.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends BaseActivity {
    LinearLayout layout;
    ScrollView scrollView;
    ProgressBar progressBar;
    /**
     * Replaced by a new ArrayList on each successful response. Each adapter keeps the list it was
     * built with, so replacing this field does not change blocks already on screen.
     */
    ArrayList<QuestionType> list;
    InnerHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpcenter);
        // Set before the first request because getHelpType passes it to mWebAPI along with the
        // call.
        netErrorLisenterTag = "HelpCenterActivity";
        mHandler = new InnerHandler(this);
        bindTitleViews();
        mTvTitle.setText(R.string.helpcenter);
        // The right title item leads to asking a question, and its clicks arrive at onClick as
        // layout_right.
        mTvRight.setText(R.string.to_ask);
        bindViews();
        bindLoadingViews();
        getHelpType();
    }

    private void bindViews() {
        layout = (LinearLayout) findViewById(R.id.layout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_right:
                // Users who are not logged in go to LoginActivity instead of AskActivity.
                if (checkLogin())
                    startActivityWithAnim(AskActivity.class);
                else
                    startActivityWithAnim(LoginActivity.class);
                break;
        }
    }

    /**
     * Retries the category load. A success appends a new category block below whatever layout
     * already holds.
     */
    @Override
    public void clickReload() {
        getHelpType();
    }

    private void getHelpType() {
        mWebAPI.getHelpType(1, 1, netErrorLisenterTag, new ResponseFactory<List<QuestionType>>(
                new TypeReference<WebResult<List<QuestionType>>>() {
                }) {

            @Override
            public void parseResponse(WebResult<List<QuestionType>> response) {
                // The loading view is hidden on both success and failure.
                layout_loading.setVisibility(View.GONE);
                // A null object yields an empty list and an empty category block. Any code other
                // than "0000" shows the load-failed view with its reload prompt, which leads back
                // to clickReload.
                if ("0000".equals(response.getResultCode())) {
                    list = new ArrayList<QuestionType>();
                    if (response.getObject() != null)
                        list.addAll(response.getObject());
                    View view = LayoutInflater.from(HelpCenterActivity.this).inflate(R.layout.item_question_list,
                            null);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    LinearLayoutForListView listview = (LinearLayoutForListView) view
                            .findViewById(R.id.lvUp);
                    title.setText("请选择分类");
                    QuestionTypeAndListAdapter adapter = new QuestionTypeAndListAdapter(
                            HelpCenterActivity.this, list, 0);
                    listview.setAdapter(adapter);
                    layout.addView(view);
                    // Message 0 asks InnerHandler to scroll to the end so the new block comes into
                    // view.
                    mHandler.sendEmptyMessage(0);
                } else
                    showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
            }
        });
    }

    /**
     * Loads the questions for one category, using the tapped QuestionType's id and isSpecial.
     * Unlike getHelpType, a failed result does nothing beyond hiding the loading view.
     */
    private void getAnswer(long id, long isSpecial) {
        mWebAPI.getHelpByTypeIdAndSpecial(5, isSpecial, id, new ResponseFactory<List<QuestionType>>(
                new TypeReference<WebResult<List<QuestionType>>>() {
                }) {

            @Override
            public void parseResponse(WebResult<List<QuestionType>> response) {
                layout_loading.setVisibility(View.GONE);
                if ("0000".equals(response.getResultCode())) {
                    list = new ArrayList<QuestionType>();
                    if (response.getObject() != null)
                        list.addAll(response.getObject());
                    View view = LayoutInflater.from(HelpCenterActivity.this).inflate(R.layout.item_question_list,
                            null);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    LinearLayoutForListView listview = (LinearLayoutForListView) view
                            .findViewById(R.id.lvUp);
                    title.setText("请选择问题");
                    QuestionTypeAndListAdapter adapter = new QuestionTypeAndListAdapter(
                            HelpCenterActivity.this, list, 1);
                    listview.setAdapter(adapter);
                    layout.addView(view);
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Type 0 shows category names and loads their questions on tap. Type 1 shows questions and
     * appends the question and its answer on tap. Type 2 shows only the answer text and has no tap
     * action.
     */
    class QuestionTypeAndListAdapter extends BaseAdapter {
        Context context;
        int type;
        ArrayList<QuestionType> beans;
        /**
         * Holds the single tapped question. It is cleared and refilled on each question tap before
         * being handed to a new type-2 adapter.
         */
        ArrayList<QuestionType> temp = new ArrayList<QuestionType>();

        public QuestionTypeAndListAdapter(Context context,
                                          ArrayList<QuestionType> beans, int type) {
            super();
            this.context = context;
            this.beans = beans;
            this.type = type;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id. Rows are looked up by position in beans, not by
            // QuestionType id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row is inflated only when none is passed in, and its TextView is kept in a
            // Holder tag for reuse.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_questiontype0, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();

            // Blank names or questions show the placeholder text instead of an empty row.
            if (type == 0) {
                if (StringUtils.isNullOrEmpty(beans.get(position).getName()))
                    holder.name.setText("未知");
                else
                    holder.name.setText(beans.get(position).getName());
                // The listener is set again on every bind, so a reused row acts on its current
                // position rather than the one it was first built for.
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionType type = beans.get(position);
                        View v1 = LayoutInflater.from(HelpCenterActivity.this).inflate(R.layout.item_question_list0,
                                null);
                        TextView title = (TextView) v1.findViewById(R.id.title);
                        title.setText(type.getName());
                        // progressBar is overwritten with this title block's bar and hidden at
                        // once, so it always refers to the most recently added block.
                        progressBar = (ProgressBar) v1.findViewById(R.id.progress);
                        progressBar.setVisibility(View.GONE);
                        layout.addView(v1);
                        mHandler.sendEmptyMessage(0);
                        // The title is appended before the request, so the category's questions
                        // appear under it when getAnswer succeeds.
                        getAnswer(type.getId(), type.getIsSpecial());
                    }
                });
            } else if (type == 1) {
                if (StringUtils.isNullOrEmpty(beans.get(position).getQuestion()))
                    holder.name.setText("未知");
                else
                    holder.name.setText(beans.get(position).getQuestion());
                // A question tap appends the question text as a title, then the answer block only
                // when the answer is non-empty.
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionType type = beans.get(position);
                        View v1 = LayoutInflater.from(HelpCenterActivity.this).inflate(R.layout.item_question_list0,
                                null);
                        TextView title = (TextView) v1.findViewById(R.id.title);
                        try {
                            title.setText(type.getQuestion());
                        } catch (Exception e) {
                            title.setText("");
                        }
                        progressBar = (ProgressBar) v1.findViewById(R.id.progress);
                        progressBar.setVisibility(View.GONE);
                        layout.addView(v1);
                        mHandler.sendEmptyMessage(0);

                        if (!StringUtils.isNullOrEmpty(type.getAnswer())) {
                            View v2 = LayoutInflater.from(HelpCenterActivity.this).inflate(
                                    R.layout.item_question_list, null);
                            TextView title2 = (TextView) v2.findViewById(R.id.title);
                            LinearLayoutForListView listview = (LinearLayoutForListView) v2
                                    .findViewById(R.id.lvUp);
                            // The answer block hides its heading so that only the answer text
                            // shows under the question.
                            title2.setVisibility(View.GONE);

                            // temp is reused, so the new type-2 adapter sees exactly one item, the
                            // question just tapped.
                            temp.clear();
                            temp.add(type);
                            QuestionTypeAndListAdapter adapter = new QuestionTypeAndListAdapter(HelpCenterActivity.this, temp, 2);
                            listview.setAdapter(adapter);
                            layout.addView(v2);
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                });
            } else if (type == 2) {
                // An empty answer hides the row. Otherwise, escaped tags whose name starts with p
                // are stripped, so "&lt;p&gt;Hi&lt;/p&gt;" becomes "Hi".
                if (StringUtils.isNullOrEmpty(beans.get(position).getAnswer()))
                    holder.name.setVisibility(View.GONE);
                else
                    //过滤掉html里面的p标签
                    holder.name.setText(beans.get(position).getAnswer().replaceAll("&?lt;/?p.*?gt;", ""));
            }
            return convertView;
        }

        public class Holder {
            TextView name;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any scroll messages still queued so none runs after the activity is destroyed.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static, and holds the activity only weakly, so a queued message does not keep a finished
     * activity alive. It was created in onCreate, so it handles messages on the main thread.
     */
    static class InnerHandler extends Handler {
        WeakReference<HelpCenterActivity> activityWeakReference;
        boolean isRefresh = false;

        public InnerHandler(HelpCenterActivity helpCenterActivity) {
            super();
            activityWeakReference = new WeakReference<HelpCenterActivity>(helpCenterActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are ignored.
            final HelpCenterActivity helpCenterActivity = activityWeakReference.get();
            if (null != helpCenterActivity)
                switch (msg.what) {

                    case 0:
                        // Scrolls to the bottom once the message is handled, after the block was
                        // added rather than inside the same callback.
                        helpCenterActivity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        break;
                }
        }
    }
}
