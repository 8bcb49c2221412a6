/*
 * Shows a paged, pull-to-refresh list of bus schedules for one line type, filtered by city and
 * departure date and sorted by time or price. Lifecycle callbacks read the stored location and
 * pick a start city before the first query. Each query goes through loadData to
 * mWebAPI.getScheduleList. Replies either replace or extend the shared list, and the adapter is
 * then reloaded. Clicks and the onEvent handlers change the date, city or sort order, reset paging
 * and query again. Every reply ends the pull-to-refresh animation through refreshHandler.
 */
package com.norsaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.HKandMcActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.SpecialLineCityActivity;
import com.norsaro.adpter.BusOrderListAdapter;
import com.norsaro.config.BaseConfig;
import com.norsaro.config.GlobarVar;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.GangaoCityEvent;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.CityInfo;
import com.norsaro.model.LocalInfo;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TourLineFrag extends BaseFrag implements View.OnClickListener {

    private FrameLayout layout_left;
    private TextView tvTitle, mTvPrevDay, mTvCurDay, mTvNextDay, mTvCity;
    private LinearLayout mLayoutContain, layoutBottom;

    private LocalInfo mLocalInfo;

    private PullToRefreshListView mPullList;
    private ListView listview;
    private BusOrderListAdapter mAdapter;

    /**
     * Paging state: pageIndex is 1-based, and total is the server's total count from the last
     * successful reply, used to tell when the last page has been reached.
     */
    private int pageSize = 10, pageIndex = 1, total = 0;
    /**
     * Accumulated schedules for all loaded pages. loadData may replace this reference, so the
     * adapter is reloaded with it after each reply.
     */
    private ArrayList<BusSchedule> list = new ArrayList<BusSchedule>();

    /**
     * Departure date as year-month-day with hyphens. It is split on "-" for the date picker and
     * rebuilt in that form by onEvent(SelectDayEvent).
     */
    private String startdate = "";

    /**
     * Sort code sent to the server: 0 and 1 are the two time orders, 2 and 3 the two price orders.
     */
    private int orderCol = 0;
    /**
     * Default query city, kept when setInitCity finds no match for the stored location.
     */
    private String city = "\u6df1\u5733";

    /**
     * Sent as the "tag" extra to the date picker; only SelectDayEvents carrying this same tag are
     * handled here.
     */
    private final String SELECT_DAY_TAG = "TourLineFrag";

    /**
     * Schedule category sent with every query. Value 4 switches city selection to the
     * GlobarVar.GACITYS list and HKandMcActivity.
     */
    private int lineType = 0;
    private TextView tvTime, tvPrice;

    // 标题名称ID
    private int titleId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment needs an arguments bundle carrying lineType and titleId; Bundle.getInt
        // yields 0 for a missing key.
        Bundle bundle = getArguments();
        lineType = bundle.getInt("lineType");
        titleId = bundle.getInt("titleId");
        netErrorLisenterTag = "TourLineFrag";
        dialogTag = "TourLineFrag";
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
        // Reads the saved location stored under the "LOCATIONINFO" key. An empty LocalInfo
        // replaces a missing one, so setInitCity only has to deal with a null city name.
        BaseConfig<LocalInfo> mLConfig = new BaseConfig<LocalInfo>(activity, "LOCATIONINFO");
        mLocalInfo = mLConfig.getObject(LocalInfo.class);

        if (mLocalInfo == null)
            mLocalInfo = new LocalInfo();
        getUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The view must be inflated first. setInitCity needs mTvCity from assignViews, and the
        // first loadData must run after setInitCity so that it queries the located city.
        view = inflater.inflate(R.layout.frag_tour_line, container, false);
        bindLoadView();
        assignViews();

        setInitCity();
        loadData(false);
        return view;
    }

    private void assignViews() {

        layout_left = (FrameLayout) view.findViewById(R.id.layout_left);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        view.findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        tvTitle.setText(titleId);

        mLayoutContain = (LinearLayout) view.findViewById(R.id.layout_contain);
        mTvPrevDay = (TextView) view.findViewById(R.id.tvPrevDay);
        mTvCurDay = (TextView) view.findViewById(R.id.tvCurDay);
        mTvNextDay = (TextView) view.findViewById(R.id.tvNextDay);
        mTvCity = (TextView) view.findViewById(R.id.tvCity);
        mPullList = (PullToRefreshListView) view.findViewById(R.id.pullList);

        layoutBottom = (LinearLayout) view.findViewById(R.id.layout_bottom);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);

        // Starts on today's date. The regex then drops a four-digit year and its hyphen, so
        // YYYY-MM-DD shows as MM-DD followed by the short weekday.
        startdate = DateTimeUtil.getSysDateYMD();

        mTvCurDay.setText(String.format("%s %s", startdate.replaceAll("[0-9][0-9][0-9][0-9]-", ""),
                DateTimeUtil.getShortWeekStr(startdate)));

        mTvPrevDay.setOnClickListener(this);
        mTvCurDay.setOnClickListener(this);
        mTvNextDay.setOnClickListener(this);
        mTvCity.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        layout_left.setOnClickListener(this);

        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
        mPullList.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullList.getRefreshableView();

        if (activity != null) {
            mAdapter = new BusOrderListAdapter(activity, list, lineType, dialogTag);
            listview.setAdapter(mAdapter);
        }

        mPullList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {
                // Labels are refreshed at the start of each pull. Proxy (false, true) is the end
                // (footer) layout and shows total against the count already loaded; proxy (true,
                // false) is the start (header) layout.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                            getString(R.string.pullUpToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                            getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                            getString(R.string.loading));
                    int currentSize = 0;
                    if (null != list) {
                        currentSize = list.size();
                    }
                    refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                            String.format(getString(R.string.total_info), total, currentSize));
                    refreshView.getLoadingLayoutProxy(true, false).setPullLabel(
                            getString(R.string.pullDownToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                            getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                            getString(R.string.loading));
                }
            }
        });
        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                pageIndex = 1;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Division by a Double avoids integer truncation. With total 25 and pageSize 10
                // the page count is ceil(2.5) = 3, so a pull-up on page 3 tests 4 > 3, shows the
                // finished toast and only stops the spinner.
                if (pageIndex + 1 > Math.ceil(total / Double.valueOf(pageSize))) {
                    CommonUtil.showToast(activity, R.string.finish_all);
                    // No request is made on this path, so the spinner has to be stopped here or it
                    // would keep running.
                    refreshHandler.sendEmptyMessage(1);
                    return;
                }
                pageIndex++;
                loadData(false);
            }
        });

    }

    /**
     * Picks the first city whose name contains the located city name. Only the line-type-4 branch
     * shows the full name unchanged; the other branch strips a suffix character for display.
     */
    private void setInitCity() {

        if (lineType == 4) {
            for (String mHKmacaoCity : GlobarVar.GACITYS) {
                if (!StringUtils.isNullOrEmpty(mHKmacaoCity) && mLocalInfo != null
                        && mLocalInfo.getCity() != null && mHKmacaoCity.contains(mLocalInfo.getCity())) {
                    city = mHKmacaoCity;
                    mTvCity.setText(mHKmacaoCity);
                    return;
                }
            }
            return;
        }

        List<String> mCityList = CitysHelper.getInstance().getCityList(lineType);
        // Without a city list for this line type, the default city stays in place.
        if (mCityList == null || mCityList.size() == 0)
            return;

        for (String cityName : mCityList) {
            if (StringUtils.isNullOrEmpty(cityName))
                continue;
            if (mLocalInfo != null && mLocalInfo.getCity() != null && cityName.contains(mLocalInfo.getCity())) {
                city = cityName;
                mTvCity.setText(cityName.replace("\u5e02", ""));
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvTime:
                // Switching to time sorting resets the price label. A second click on time toggles
                // orderCol between 0 and 1.
                tvPrice.setText(R.string.price);
                if (orderCol == 0) {
                    orderCol = 1;
                    tvTime.setText("\u65f6\u95f4\u4ece\u665a\u5230\u65e9");
                } else {
                    orderCol = 0;
                    tvTime.setText("\u65f6\u95f4\u4ece\u65e9\u5230\u665a");
                }
                initQuery(true);
                break;
            case R.id.tvPrevDay:
                // Dates before today are refused with a toast, and the current date stays
                // unchanged.
                String predate = DateTimeUtil.addDay(startdate, -1);
                if (DateTimeUtil.Lessthantoday(predate)) {
                    CommonUtil.showToast(activity, R.string.index_out_date);
                    return;
                }
                startdate = predate;
                mTvCurDay.setText(String.format("%s %s", startdate.replaceAll("[0-9][0-9][0-9][0-9]-", ""),
                        DateTimeUtil.getShortWeekStr(startdate)));
                initQuery(true);
                break;
            case R.id.tvCurDay:
                Intent intent = new Intent(activity, SelectDateActivity.class);
                // The month is sent without a leading zero (parseInt turns "05" into 5).
                // onEvent(SelectDayEvent) pads it back. "Predate" 30 matches the 29-day check on
                // the next-day button.
                String[] calendar = startdate.split("-");
                intent.putExtra("y", calendar[0]);
                intent.putExtra("m", String.valueOf(Integer.parseInt(calendar[1])));
                intent.putExtra("d", calendar[2]);
                intent.putExtra("Predate", 30);

                intent.putExtra("tag", SELECT_DAY_TAG);
                activity.startActivityWithAnim(intent);

                break;
            case R.id.tvNextDay:
                String nextdate = DateTimeUtil.addDay(startdate, 1);
                // Refuses dates past the window checked by Morethanpredate with 29, which keeps
                // next-day moves within the range offered by the date picker.
                if (DateTimeUtil.Morethanpredate(nextdate, 29)) {
                    CommonUtil.showToast(activity, R.string.index_out_date);
                    return;
                }
                startdate = nextdate;
                mTvCurDay.setText(String.format("%s %s", startdate.replaceAll("[0-9][0-9][0-9][0-9]-", ""),
                        DateTimeUtil.getShortWeekStr(startdate)));
                initQuery(true);
                break;
            case R.id.tvPrice:
                tvTime.setText(R.string.time);
                // Any click while not already on code 2, including while sorted by time, selects
                // 2; clicking again while on 2 selects 3.
                if (orderCol == 2) {
                    orderCol = 3;
                    tvPrice.setText("\u4ef7\u683c\u4ece\u9ad8\u5230\u5e95");
                } else {
                    orderCol = 2;
                    tvPrice.setText("\u4ef7\u683c\u4ece\u4f4e\u5230\u9ad8");
                }
                initQuery(true);
                break;
            case R.id.tvCity:
                // Line type 4 uses its own city picker, whose choice is expected back as a
                // GangaoCityEvent. Other types pass schedule_type so that
                // onEvent(GetCityInfoEvent) can ignore results meant for other line types.
                if (lineType == 4) {
                    Intent mIntent = new Intent(activity, HKandMcActivity.class);
                    activity.startActivityWithAnim(mIntent);
                    return;
                }

                Intent sIntent = new Intent(activity, SpecialLineCityActivity.class);
                sIntent.putExtra("titleId", R.string.open_city);
                sIntent.putExtra("schedule_type", lineType);
                activity.startActivityWithAnim(sIntent);

                break;

            case R.id.layout_left:
                activity.finish();
                break;
        }
    }

    /**
     * Used when the query itself changes (sort or date). It empties the list at once and restarts
     * from page 1; show is passed through to the web call.
     */
    private void initQuery(boolean show) {

        if (null != list) {
            list.clear();
        }
        pageIndex = 1;
        loadData(show);
    }

    private void loadData(boolean show) {

        // The full-screen loading view is hidden for later pages, so that paging only shows the
        // pull-up spinner.
        if (pageIndex > 1) {
            layout_loading.setVisibility(View.GONE);
        }
        // A query history entry is written on every call, page loads and reloads included, with
        // the current city and line type.
        QueryHistory mQueryHistory = new QueryHistory(city, new Date(System.currentTimeMillis()), lineType);
        QueryHistoryHelper.getInstance().addByBus(mQueryHistory);
        mWebAPI.getScheduleList(lineType, city, startdate, orderCol, pageIndex, pageSize, show,
                netErrorLisenterTag, new ResponseFactory<List<BusSchedule>>(
                        new TypeReference<WebResult<List<BusSchedule>>>() {
                        }) {

                    @Override
                    public void parseResponse(WebResult<List<BusSchedule>> response) {

                        // The spinner is stopped before the result code is checked, so failed
                        // replies end the refresh too.
                        if (null != refreshHandler) {
                            refreshHandler.sendEmptyMessage(1);
                        }
                        layout_loading.setVisibility(View.GONE);
                        // Only result code "0000" is treated as success; any other code shows the
                        // load-failure view and keeps the list as it was.
                        if ("0000".equals(response.getResultCode())) {
                            // Page 1 gets a fresh list so a reload or a new query discards older
                            // rows. Later pages append to the existing list.
                            if (pageIndex == 1) {
                                list = new ArrayList<BusSchedule>();
                            }
                            if (response.getObject() != null) {
                                list.addAll(response.getObject());
                            }
                            total = response.getTotalCount();
                            // An empty first page, or a null object on a successful reply, shows
                            // the no-data view. The adapter is still reloaded so the old rows are
                            // cleared.
                            if (list == null || list.size() == 0) {
                                showErrorOrNoData(R.string.query_station_fail, R.string.click_return,
                                        R.drawable.tip1);
                            }
                            mAdapter.reload(list);
                        } else {
                            showErrorOrNoData(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1);
                        }
                    }
                });
        // Runs as soon as the request is issued, not in the reply, and shows the city name with
        // the suffix character stripped.
        mTvCity.setText(city.replaceAll("\u5e02", ""));
    }

    @Override
    protected void clickReload() {
        // Reloads whatever page pageIndex currently points to, with the request's show flag set.
        loadData(true);
    }

    public void onEvent(BaseEvent event) {
        // REFRSH_ORDER reloads user data and the schedule from page 1; the activity check skips loading
        // when the fragment is not attached.
        if (BaseEvent.REFRSH_ORDER == event.getFlag()) {
            getUserInfo();
            if (activity != null) {
                pageIndex = 1;
                loadData(false);
            }
        }
    }

    /**
     * Zero-pads a one-digit month or day, so year "Y", month "5" and day "7" become "Y-05-07",
     * matching the format addDay and the picker split expect.
     */
    public void onEvent(SelectDayEvent event) {

        if (!SELECT_DAY_TAG.equals(event.getTag())) {
            return;
        }
        String y = event.getYear();
        String m = event.getMonth();
        String d = event.getDay();
        StringBuffer sb = new StringBuffer();
        sb.append(y + "-");
        if (m.length() == 1) {
            sb.append("0" + m + "-");
        } else {
            sb.append(m + "-");
        }
        if (d.length() == 1) {
            sb.append("0" + d);
        } else {
            sb.append(d);
        }
        startdate = sb.toString();
        mTvCurDay.setText(String.format("%s %s", startdate.replaceAll("[0-9][0-9][0-9][0-9]-", ""),
                DateTimeUtil.getShortWeekStr(startdate)));
        initQuery(true);
    }

    public void onEvent(GetCityInfoEvent event) {

        CityInfo mCityInfo = event.getCityInfo();
        // Events for another schedule type are dropped. The full name is stored for queries, and
        // the display copy has the suffix character stripped.
        if (event.getSchedule_type() != lineType)
            return;
        mTvCity.setText(mCityInfo.getCityName().replaceAll("\u5e02", ""));
        city = mCityInfo.getCityName();
        pageIndex = 1;
        loadData(true);
    }

    // 更改城市
    public void onEvent(GangaoCityEvent event) {

        // An empty name is ignored. Unlike other city changes, the name is shown here exactly as
        // received.
        if (StringUtils.isNullOrEmpty(event.getCityName()))
            return;
        mTvCity.setText(event.getCityName());
        city = event.getCityName();
        pageIndex = 1;
        loadData(true);
    }

    /**
     * Any message ends the pull-to-refresh animation; the message code is not examined, and
     * returning false marks the message as not fully handled.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mPullList.onRefreshComplete();
            return false;
        }
    });
}
