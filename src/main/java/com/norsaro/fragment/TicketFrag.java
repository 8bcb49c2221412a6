/*
 * Runs the home-screen ticket search form: it fills in departure city, destination and travel
 * date, then starts the ticket list screen with them. On a fresh attach the departure city comes
 * from the latest query history or the located city, using the locally stored start-city list or,
 * if that is empty, a web fetch whose result is also saved locally. onDestroyView saves the form
 * as a QueryCondition, and loadData restores it when the view is rebuilt while the fragment stays
 * attached. City and date pickers run as separate screens and report back through the onEvent
 * handlers, which update the shared fields mStartCity, endcity, endcityid and year/month/day.
 */
package com.norsaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.activity.CityActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.StationListActivity;
import com.norsaro.activity.TicketListActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.dao.MsgHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.model.CityInfo;
import com.norsaro.model.LocalInfo;
import com.norsaro.model.QueryCondition;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.StartCity;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.SlideShowView;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页车票查询
 * 支持缓存
 */
public class TicketFrag extends BaseFrag implements View.OnTouchListener,
        View.OnClickListener {
    /**
     * Static, so every instance shares it; onAttach replaces it each time and never leaves it
     * null, so setInitCity and the station-list click can read it without a null check of the
     * field itself.
     */
    static LocalInfo mLocalInfo;
    /**
     * Selected departure as a local StartCity model; null means the shown name could not be
     * resolved, which blocks destination selection and querying.
     */
    private StartCity mStartCity;
    private LinearLayout layout_becity, layout_encity, layout_departure_time;
    // 出始地，目的地，出发时间
    private TextView etBecity, etEncity, etDeparturetime;
    private FrameLayout frameTour, frameAirport, frameWybc, frameCity,
            frameGangAo;
    // 搜索按钮，交换按钮
    private Button btnQuery;
    private ImageButton btnChange;
    private TextView tvDeparturetime;
    /**
     * Destination name and code are always written together; null and 0 mean no destination is
     * chosen.
     */
    private String endcity;
    /**
     * Date parts as text with a 1-based month; they feed the date picker and are parsed back to
     * numbers in onEvent(SelectDayEvent).
     */
    private String year, month, day;
    private long endcityid;
    private QueryHistory mQueryHistory;
    private SlideShowView mview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else runs, because getStartCityFromWeb sends this tag with its
        // request.
        netErrorLisenterTag = "TICKETFRAG";
        getUserInfo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Writing null here clears any condition left by an earlier attach, so loadData can only
        // restore one saved by onDestroyView during this attachment.
        BaseConfig<QueryCondition> mBaseConfig = new BaseConfig<>(activity,
                "QueryCondition");
        // 删除之前的缓存
        mBaseConfig.updateObject(null);
        // 获取本地信息
        mLocalInfo = new BaseConfig<LocalInfo>(activity,
                "LOCATIONINFO").getObject(LocalInfo.class);
        if (mLocalInfo == null) {
            mLocalInfo = new LocalInfo();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews must run before loadData, since loadData writes straight into the bound
        // TextViews.
        view = inflater.inflate(R.layout.frag_ticket_new, null);
        bindViews();
        loadData();
        return view;
    }

    private void bindViews() {
        bindLoadView();
        bindTicketView();
        mview = (SlideShowView) view.findViewById(R.id.layout_banner);
        view.findViewById(R.id.layout_right).setOnClickListener(this);
    }

    /**
     * 加载数据，并更新UI
     */
    private void loadData() {
        // A non-null condition means the view is being rebuilt within the same attachment, so the
        // last form state is shown as is and no city lookup or fetch happens.
        QueryCondition mQueryCondition = new BaseConfig<QueryCondition>(
                activity, "QueryCondition")
                .getObject(QueryCondition.class);
        if (mQueryCondition == null) {
            try {
                // The local start-city list is preferred; only an empty or null list triggers a
                // network fetch.
                List<StartCity> StartCityList = StartCityHelper.getInstance()
                        .getList();
                if (StartCityList != null && StartCityList.size() > 0) {
                    setInitCity(StartCityList);
                } else {
                    getStartCityFromWeb();
                }
                // Without a logged-in user an empty id is passed.
                MsgHelper.getInstance().getUnRead(
                        userInfo == null ? "" : userInfo.getUserId());
            } catch (Exception e) {
                // Any exception while reading local data shows the error view, whose reload action
                // refetches from the web.
                showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
            }
        } else {
            // 获取本地缓存以显示上次城市
            layout_loading.setVisibility(View.GONE);
            mStartCity = mQueryCondition.getmStartCity();
            etBecity.setText(mQueryCondition.getStartcity());
            etEncity.setText(mQueryCondition.getEndcity());

            endcity = mQueryCondition.getEndcity();
            endcityid = mQueryCondition.getEndcityid();
            // The date and its day label are restored as text; year, month and day keep the values
            // set by bindTicketView.
            etDeparturetime.setText(mQueryCondition.getStartData());
            tvDeparturetime.setText(mQueryCondition.getWeekStr());


        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        mview.stopPlay();
        // Saves the current form so loadData can restore it if the view is created again before
        // the fragment is detached.
        QueryCondition mQueryCondition = new QueryCondition(mStartCity,
                etBecity.getText().toString(), endcity, endcityid,
                etDeparturetime.getText().toString(), tvDeparturetime.getText()
                .toString());
        BaseConfig<QueryCondition> mBaseConfig = new BaseConfig<>(activity,
                "QueryCondition");
        mBaseConfig.updateObject(mQueryCondition);
    }

    /**
     * 获取出发地后设置选择城市
     *
     * @param StartCityList
     */
    private void setInitCity(List<StartCity> StartCityList) {
        // Departure is chosen in priority order: the start city of the latest history entry, if
        // that city still exists locally, restoring its destination too; otherwise the first list
        // entry whose name contains the located city name. If neither applies, mStartCity stays
        // null and the field keeps its text.
        layout_loading.setVisibility(View.GONE);
        // 有数据
        mQueryHistory = QueryHistoryHelper.getInstance().getModelByLatest();
        // 是否已存在历史记录
        if (mQueryHistory != null) {
            // The history entry is used only if its start city id still resolves in the local
            // list; otherwise the search falls through to the located city.
            mStartCity = StartCityHelper.getInstance().getModelByCityId(
                    mQueryHistory.getStartcityid());
            if (mStartCity != null) {
                etBecity.setText(mStartCity.getName());
                etEncity.setText(mQueryHistory.getEndcity());
                endcity = mQueryHistory.getEndcity();
                endcityid = mQueryHistory.getEndcityid();
                return;
            }
        }
        // 如果上面未生效，则表示未保存历史记录
        if (StartCityList == null || StartCityList.size() == 0) {
            return;
        } else {
            for (StartCity startCity : StartCityList) {
                if (startCity != null && startCity.getName() != null) {
                    // 如果与本地城市一样
                    if (mLocalInfo != null && mLocalInfo.getCity() != null
                            && startCity.getName().contains(mLocalInfo.getCity())) {
                        mStartCity = startCity;
                        etBecity.setText(startCity.getName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * 从网络获取出发地数据
     */
    private void getStartCityFromWeb() {
        mWebAPI.getStartCity(netErrorLisenterTag, new ResponseFactory<List<StartCity>>(
                new TypeReference<WebResult<List<StartCity>>>() {
                }) {
            @Override
            public void parseResponse(WebResult<List<StartCity>> mWebResult) {
                // Only result code "0000" is handled as success; any other code falls through to
                // the error view at the end.
                if ("0000".equals(mWebResult
                        .getResultCode())) {
                    // A null payload leaves the list empty, so setInitCity can still use history
                    // but finds no located-city match.
                    List<StartCity> list = new ArrayList<>();
                    List<String> provinceList = new ArrayList<>();
                    if (mWebResult.getObject() != null) {
                        list.addAll(mWebResult.getObject());
                        HashMap<String, String> map = new HashMap<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (!list.get(i).getProvinceName().equals("")) {
                                map.put(list.get(i).getProvinceName(), list
                                        .get(i).getProvinceName());
                            }
                        }

                        Iterator<Map.Entry<String, String>> it = map.entrySet()
                                .iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> me = it.next();
                            provinceList.add(me.getValue());
                        }
                    }

                    // Each entry's index letter is the first character of its simplepy text with
                    // brackets and digits removed, upper-cased; simplepy "bj" gives "B", while a
                    // leading digit or bracket gives an empty letter.
                    for (int i = 0, len = list.size(); i < len; i++) {
                        if (!StringUtils.isNullOrEmpty(list.get(i)
                                .getSimplepy())) {
                            // 获得索引首字母
                            list.get(i)
                                    .setShoupin(
                                            list.get(i).getSimplepy().substring(0, 1)
                                                    .replaceAll("\\(|）|（|\\)|[0-9]", "")
                                                    .toUpperCase());
                        }
                    }
                    // The UI is updated first from the in-memory list; the local copy is written
                    // afterwards.
                    TicketFrag.this.setInitCity(list);
                    // 开启子线程，将数据缓存到本地
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            StartCityHelper.getInstance().addAll(list);
                        }
                    }.start();
                    return;
                }
                TicketFrag.this.showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload,
                        R.drawable.tip1);
            }
        });
    }

    /**
     * 选取其它城市，需要先选出发地
     */
    private void toSelectEndCity() {
        Intent intent = new Intent(activity, CityActivity.class);
        // Passing the departure lets the city screen offer destinations for that start city, which
        // is why clickEndCity requires mStartCity.
        intent.putExtra("titleId", R.string.arrive_city);
        intent.putExtra("StartCity", mStartCity);
        activity.startActivityWithAnim(intent);
    }

    // 绑定车票查询UI
    private void bindTicketView() {
        layout_becity = (LinearLayout) view.findViewById(R.id.layout_becity);
        etBecity = (TextView) view.findViewById(R.id.etBecity);
        layout_encity = (LinearLayout) view.findViewById(R.id.layout_encity);
        etEncity = (TextView) view.findViewById(R.id.etEncity);
        layout_departure_time = (LinearLayout) view
                .findViewById(R.id.layout_departure_time);
        etDeparturetime = (TextView) view.findViewById(R.id.etDeparturetime);
        tvDeparturetime = (TextView) view.findViewById(R.id.tvDeparturetime);

        btnQuery = (Button) view.findViewById(R.id.btnQuery);
        btnChange = (ImageButton) view.findViewById(R.id.btnChange);
        frameTour = (FrameLayout) view.findViewById(R.id.frameTour);
        frameCity = (FrameLayout) view.findViewById(R.id.frameCity);
        frameAirport = (FrameLayout) view.findViewById(R.id.frameAirport);
        frameWybc = (FrameLayout) view.findViewById(R.id.frameWybc);
        frameGangAo = (FrameLayout) view.findViewById(R.id.frameGangAo);

        btnChange.setOnClickListener(this);
        layout_becity.setOnClickListener(this);
        etBecity.setOnTouchListener(this);
        layout_encity.setOnClickListener(this);
        etEncity.setOnTouchListener(this);
        btnQuery.setOnClickListener(this);
        layout_departure_time.setOnClickListener(this);
        etDeparturetime.setOnTouchListener(this);
        frameTour.setOnClickListener(this);
        frameCity.setOnClickListener(this);
        frameAirport.setOnClickListener(this);
        frameWybc.setOnClickListener(this);
        frameGangAo.setOnClickListener(this);

        // Default travel date is today, or tomorrow from 16:00 on; at 16:30 the time is moved
        // forward 24 hours and the label becomes "明天".
        Time time = new Time();
        time.setToNow();
        tvDeparturetime.setText("今天");
        // 下午4点之后默认选明天
        long millsOfOneDay = 0;
        long nowMills;
        boolean isAfter = time.hour >= 16;
        // 设定天数
        millsOfOneDay = 24 * 60 * 60 * 1000;
        // 获得当前毫秒数
        nowMills = time.toMillis(false);
        if (isAfter) {
            tvDeparturetime.setText("明天");
            // 获取24小时后的Time
            time.set(nowMills + millsOfOneDay);
        }
        year = time.year + "";
        // Time.month is 0-based, so one is added to give the calendar month.
        month = time.month + 1 + "";
        day = time.monthDay + "";
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(year + "-");
        // Single-digit month and day get a leading zero, so month 3 and day 7 become 03 and 07.
        if (month.length() == 1) {
            strbuf.append("0" + month + "-");
        } else
            strbuf.append(month + "-");

        if (day.length() == 1) {
            strbuf.append("0" + day);
        } else {
            strbuf.append(day);
        }

        etDeparturetime.setText(strbuf.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_becity:
                clickStartCity();
                break;
            case R.id.layout_encity:
                clickEndCity();
                break;
            // 交换出发地和目的地
            case R.id.btnChange:
                // Swapping needs a destination; the old destination name becomes the departure and
                // is looked up by name, which may give null if that name is not in the local
                // start-city list.
                if (!StringUtils.isNullOrEmpty(endcity)) {
                    String start = endcity;
                    etEncity.setText(etBecity.getText().toString());
                    endcity = etBecity.getText().toString();
                    // With no resolved departure, endcityid keeps its previous value while endcity
                    // takes the old departure text.
                    if (mStartCity != null)
                        endcityid = mStartCity.getStartCityId();
                    mStartCity = StartCityHelper.getInstance().getModelByCityName(start);
                    etBecity.setText(start);
                }

                break;
            case R.id.layout_departure_time:
                clickSelectDate();
                break;
            case R.id.btnQuery:
                doQuery();
                break;
            case R.id.frameTour:
                Intent tour = new Intent(activity, MyFragmentActivity.class);
                tour.putExtra("titleId", R.string.tour_line);
                activity.startActivityWithAnim(tour);
                break;
            case R.id.frameCity:
                Intent city = new Intent(activity, MyFragmentActivity.class);
                city.putExtra("titleId", R.string.city_line);
                activity.startActivityWithAnim(city);
                break;
            case R.id.frameAirport:
                Intent airport = new Intent(activity, MyFragmentActivity.class);
                airport.putExtra("titleId", R.string.airport_line);
                activity.startActivityWithAnim(airport);
                break;
            case R.id.frameWybc:
                Intent wybc = new Intent(activity, MyFragmentActivity.class);
                wybc.putExtra("titleId", R.string.title_baoche);
                activity.startActivityWithAnim(wybc);
                break;
            case R.id.frameGangAo:
                Intent gangao = new Intent(activity, MyFragmentActivity.class);
                gangao.putExtra("titleId", R.string.gangao_line);
                activity.startActivityWithAnim(gangao);
                break;
            case R.id.layout_right:
                Intent stationOpt = new Intent(activity,
                        StationListActivity.class);
                // Sends the located city name taken from the stored location info.
                stationOpt.putExtra("station", mLocalInfo.getCity());
                activity.startActivityWithAnim(stationOpt);
                break;
            default:
                break;
        }
    }

    /**
     * 点击查询
     */
    private void doQuery() {
        // Checks run in order: departure text, destination text, date text, then a resolved
        // departure model; only the first failing check is reported.
        String startDate = etDeparturetime.getText().toString();
        // 做下验证
        if (StringUtils.isNullOrEmpty(etBecity.getText().toString())) {
            CommonUtil.showToast(activity, R.string.startcity_required);
        } else if (StringUtils.isNullOrEmpty(etEncity.getText().toString())) {
            CommonUtil.showToast(activity, R.string.entcity_required);
        } else if (StringUtils.isNullOrEmpty(startDate)) {
            CommonUtil.showToast(activity, R.string.startdate_required);
        } else if (mStartCity == null) {
            // The departure text is set but did not resolve to a known start city, for example
            // after a swap to a destination name absent from the start-city list.
            CommonUtil.showToast(activity, String.format(getString(R.string.startcity_null), etBecity.getText().toString()));
        } else {
            Intent intent = new Intent(activity, TicketListActivity.class);
            intent.putExtra("endcityid", endcityid);
            intent.putExtra("endcity", endcity);
            intent.putExtra("StartCity", mStartCity);
            intent.putExtra("startdate", startDate);
            activity.startActivityWithAnim(intent);
            // 本地保存查询详细信息
            QueryHistory mQueryHistory = new QueryHistory(mStartCity.getStartCityId(),
                    mStartCity.getName(), endcityid, endcity, new Date(System
                    .currentTimeMillis()), mStartCity.getPreDate(), 0);
            QueryHistoryHelper.getInstance().add(mQueryHistory);
        }
    }

    private void clickStartCity() {
        Intent mIntent = new Intent(activity, CityActivity.class);
        mIntent.putExtra("titleId", R.string.start_city);
        activity.startActivityWithAnim(mIntent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching a text field opens the same picker as its row, on ACTION_DOWN only; returning
        // false lets the touch continue to the view's normal handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.etBecity:
                    clickStartCity();
                    break;
                case R.id.etEncity:
                    clickEndCity();
                    break;
                case R.id.etDeparturetime:
                    clickSelectDate();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * 点击目的地
     */
    private void clickEndCity() {
        // Destination choice depends on the departure, so without one the user is asked to pick a
        // departure first.
        if (mStartCity != null) {
            toSelectEndCity();
        } else {
            CommonUtil.showToast(activity, R.string.startcity_required);
        }
    }

    // 点击选择日期
    private void clickSelectDate() {
        Intent intent = new Intent(activity, SelectDateActivity.class);
        intent.putExtra("y", year);
        intent.putExtra("m", month);
        intent.putExtra("d", day);
        // Predate is passed only when a departure is known, taken from that StartCity.
        if (mStartCity != null)
            intent.putExtra("Predate", mStartCity.getPreDate());
        activity.startActivityWithAnim(intent);
    }

    // 设置日期
    public void onEvent(SelectDayEvent event) {
        // The event gives the month 1-based, matching bindTicketView; it is padded the same way
        // and lowered by one again when passed to getDaysBetween.
        year = event.getYear();
        month = event.getMonth();
        day = event.getDay();

        StringBuffer strbuf = new StringBuffer();
        strbuf.append(year + "-");
        if (month.length() == 1) {
            strbuf.append("0" + month + "-");
        } else
            strbuf.append(month + "-");

        if (day.length() == 1) {
            strbuf.append("0" + day);
        } else {
            strbuf.append(day);
        }
        etDeparturetime.setText(strbuf.toString());
        Time t = new Time();
        t.setToNow();
        // 计算相差多少天
        int[] compare = {Integer.parseInt(year),
                Integer.parseInt(month) - 1, Integer.parseInt(day)};
        // The day count from getDaysBetween is increased by one before being mapped: results 0 and
        // 1 show the today label, 2 tomorrow, 3 the day after tomorrow, and anything larger the
        // weekday text for the chosen date.
        long betweenDays = DateTimeUtil.getDaysBetween(compare) + 1;
        String to = activity.getResources().getString(R.string.today);
        String tomr = activity.getResources().getString(R.string.tomorrow);
        String ttomr = activity.getResources()
                .getString(R.string.aftertomorrow);
        if (betweenDays == 0) {
            tvDeparturetime.setText(to);
        } else if (betweenDays == 1) {
            tvDeparturetime.setText(to);
        } else if (betweenDays == 2) {
            tvDeparturetime.setText(tomr);
        } else if (betweenDays == 3) {
            tvDeparturetime.setText(ttomr);
        } else {
            tvDeparturetime.setText(DateTimeUtil.getWeekStr(strbuf.toString()));
        }

    }

    /**
     * 设置出发地和目的地信息
     *
     * @param event 城市选择事件
     */
    public void onEvent(GetCityInfoEvent event) {
        CityInfo mCityInfo = event.getCityInfo();
        // 选择出发地
        if (event.getTitleId() == R.string.start_city) {
            etBecity.setText(mCityInfo.getCityName());
            // The shown name comes from the event, while mStartCity is looked up by city code and
            // can be null if the code is not in the local list.
            mStartCity = StartCityHelper.getInstance().getModelByCityId(mCityInfo.getCityCode());
            // 切换出发地，清空目的地
            etEncity.setText("");
            endcity = null;
            endcityid = 0;
        } else if (event.getTitleId() == R.string.arrive_city) {
            // 选择目的地
            btnChange.setEnabled(true);
            etEncity.setText(mCityInfo.getCityName());
            endcity = mCityInfo.getCityName();
            endcityid = mCityInfo.getCityCode();
        }
    }

    // 更新出发地
    public void onEvent(BaseEvent event) {
        // GETSTARTCITYFROMWEB asks for the start-city list to be fetched again.
        if (event.getFlag() == BaseEvent.GETSTARTCITYFROMWEB) {
            getStartCityFromWeb();
        }
    }

    @Override
    public void onDestroy() {
        // Pending web requests are cancelled before the base class teardown, so no response
        // handler runs after the fragment is destroyed.
        mWebAPI.cancelAllRequest();
        super.onDestroy();
    }

    @Override
    public void clickReload() {
        // Reloading only fetches the start-city list again. The error view shown on a failed fetch
        // or a failed local lookup leads here.
        getStartCityFromWeb();
    }
}
