/*
 * A fragment that holds a bus-line search form with a start city, an end city and a departure
 * date, and opens the result list when a query is made. Start cities come from the local city
 * store, or from the web API when the store is empty. The picked cities and date arrive back
 * through event callbacks from the picker activities. The fragment keeps the resolved start-city
 * record in mCitys, and that record gates end-city selection and querying. The form is saved on
 * view destruction and restored on the next view creation.
 */
package com.norsaro.fragment;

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
import com.norsaro.activity.CityLineListActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.SpecialLineCityActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.MsgHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.model.CityInfo;
import com.norsaro.model.CityLineQueryCondition;
import com.norsaro.model.Citys;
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

public class CityLineFrag extends BaseFrag implements View.OnTouchListener,View.OnClickListener  {


	private FrameLayout layout_left;
	private TextView tvTitle;
	private LinearLayout layout_becity;
	private TextView etBecity;
	private LinearLayout layout_encity;
	private TextView etEncity;
	private LinearLayout layout_departure_time;
	private TextView etDeparturetime;
	private TextView tvDeparturetime;
	private Button btnQuery;
	private ImageButton btnChange;
	private int titleId;
	private String endcity;
	/**
	 * Holds the latest type-2 history entry, used only to choose the initial cities.
	 */
	private QueryHistory mQueryHistory;
	/**
	 * The local record for the chosen start city. It is null while the start-city text has no
	 * match, which blocks end-city picking and querying.
	 */
	private Citys	mCitys;
	/**
	 * Static, so it is shared by all instances; onCreate reloads it from the saved config each
	 * time.
	 */
	static LocalInfo mLocalInfo;
	private String year;
	private String month;
	private String day;
	/**
	 * Sent with date requests; onEvent(SelectDayEvent) ignores replies that carry any other tag.
	 */
	private final String SELECT_DAY_TAG = "CityLineFrag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netErrorLisenterTag = "TICKETFRAG";
		getUserInfo();
		mLocalInfo = new BaseConfig<LocalInfo>(activity,"LOCATIONINFO").getObject(LocalInfo.class);
		if(mLocalInfo == null){
			mLocalInfo = new LocalInfo();
		}
		// Assumes arguments were set with a "titleId" int, because getArguments() is dereferenced
		// directly.
		titleId = getArguments().getInt("titleId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.frag_city_line, null);
		bindViews();
		// Must follow bindViews, because loadData writes into the text views that bindViews looks
		// up.
		loadData();
		return view;
	}

	/**
	 * Restores the last saved query condition, or else loads the start cities.
	 */
	private void loadData() {
		CityLineQueryCondition mQueryCondition = 
				new BaseConfig<CityLineQueryCondition>(activity,"CityLineQueryCondition").getObject(CityLineQueryCondition.class);
		// With no saved condition, the cities are chosen from history or location; any exception
		// in this branch is swallowed and the form stays empty.
		if(mQueryCondition == null){
			List<Citys> startCityList;
			try {
				// The argument 2 is the line type used by every city and history lookup in this
				// fragment.
				startCityList = CitysHelper.getInstance().getList(2);
				if(startCityList != null && startCityList.size() >0){
					setInitCity(startCityList);
				}
				else {
					getStartCityFromWeb();
				}			
				MsgHelper.getInstance().getUnRead(
						userInfo == null?"":userInfo.getUserId());		
			} catch (Exception e) {
			}
		}else{
			// A restored condition skips the loading view; the date fields keep the values
			// bindTicketView just set.
			layout_loading.setVisibility(View.GONE);
			etBecity.setText(mQueryCondition.getStartcity());
			etEncity.setText(mQueryCondition.getEndcity());
			endcity = mQueryCondition.getEndcity();
			mCitys = mQueryCondition.getCitys();
		}		
	}
	@Override
	public void onDestroyView() {		
		super.onDestroyView();
		// Saves both the visible end-city text source (endcity) and the resolved record, so
		// loadData can restore mCitys without a new lookup.
		CityLineQueryCondition mQueryCondition = new CityLineQueryCondition(
				etBecity.getText().toString(), endcity,
				etDeparturetime.getText().toString(), 
				tvDeparturetime.getText().toString(),
				mCitys);
		new BaseConfig<CityLineQueryCondition>(activity,"CityLineQueryCondition")
		.updateObject(mQueryCondition);
	}
	/**
	 * Uses the start city of the latest query, or else the city matching the current location.
	 */
	private void setInitCity(List<Citys> cityList) {
		layout_loading.setVisibility(View.GONE);
		// The latest type-2 query wins only if its start city name still resolves to a local city.
		// Otherwise the code falls through to matching by location.
		mQueryHistory = QueryHistoryHelper.getInstance().getModelByLineLatest(2);
		if(mQueryHistory !=null){
			mCitys = CitysHelper.getInstance().getModelByCityName(mQueryHistory.getStartcity(), 2);
			if(mCitys !=null){
				etBecity.setText(mCitys.getStartCityName());
				etEncity.setText(mQueryHistory.getEndcity());
				endcity = mQueryHistory.getEndcity();
				return;
			}
		}
		// Picks the first city whose start name contains the located city name; if none matches,
		// etBecity and mCitys stay unchanged.
		if(cityList != null && cityList.size() !=0){
			for(Citys mCity:cityList){
				if(mCity == null || mCity.getStartCityName() == null){
					continue;
				}		
				if(mLocalInfo != null 
						&& mLocalInfo.getCity() != null
						&& mCity.getStartCityName().contains(mLocalInfo.getCity())){
					mCitys = mCity;
					etBecity.setText(mCity.getStartCityName());	
					break;
				}
			}

		}
	}
	private void getStartCityFromWeb(){
		mWebAPI.getCitys(2,
				new ResponseFactory<List<Citys>>(new TypeReference<WebResult<List<Citys>>>(){}){

					@Override
					public void parseResponse(WebResult<List<Citys>> response) {
						if("0000".equals(response.getResultCode())){
							final List<Citys> list = new ArrayList<Citys>();
							if(response.getObject() != null){
								list.addAll(response.getObject());
							}							
							// Derives a one-letter index from the simple pinyin: for "bj" the
							// first character "b" becomes "B"; a leading bracket or digit is
							// stripped and leaves an empty string.
							int i;
							int len = list.size();
							for(i = 0;i<len;i++){
								if(!StringUtils.isNullOrEmpty(list.get(i).getStartCitySimplePinYin())){
									list.get(i).setStartCityShouPin(list.get(i).getStartCitySimplePinYin().substring(0,1)
											.replaceAll("\\(|）|（|\\)|[0-9]", "")
											.toUpperCase());
								}
							}
							// Runs on the response callback before the cities are stored, so the
							// form fills without waiting for the database write.
							setInitCity(list);
							// Persists the fetched list on a separate thread; the list is final
							// and no longer changed by this method once this runs.
							new Thread(){															
								public void run() {	
									super.run();									
									CitysHelper.getInstance().addAll(list);								
								};										
							}.start();
						}else{				
							// Any result code other than "0000" shows the failure view, whose
							// reload action calls clickReload.
							showErrorOrNoData(R.string.loaddata_fail,R.string.click_return,R.drawable.tip1);
						}

					}

				});
	}
	private void toSelectEndCity(){
		Intent intent = new Intent(activity,CityActivity.class);
		intent.putExtra("titleId", R.string.line_arrive_city);
		// Passes the resolved start-city record so the picker can offer destinations for it;
		// callers only reach here when mCitys is non-null.
		intent.putExtra("Citys", mCitys);
		activity.startActivityWithAnim(intent);
	}

	private void bindViews() {
		bindLoadView();
		bindTicketView();
	}

	private void bindTicketView() {
		layout_left = (FrameLayout) view.findViewById(R.id.layout_left);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		view.findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
		tvTitle.setText(titleId);

		layout_becity = (LinearLayout) view.findViewById(R.id.layout_becity);
		etBecity = (TextView) view.findViewById(R.id.etBecity);
		layout_encity = (LinearLayout) view.findViewById(R.id.layout_encity);
		etEncity = (TextView) view.findViewById(R.id.etEncity);
		layout_departure_time = (LinearLayout) view.findViewById(R.id.layout_departure_time);
		etDeparturetime = (TextView) view.findViewById(R.id.etDeparturetime);
		tvDeparturetime = (TextView) view.findViewById(R.id.tvDeparturetime);
		btnQuery = (Button) view.findViewById(R.id.btnQuery);
		btnChange = (ImageButton) view.findViewById(R.id.btnChange);
		btnChange.setOnClickListener(this);
		layout_becity.setOnClickListener(this);
		etBecity.setOnTouchListener(this);
		layout_encity.setOnClickListener(this);
		etEncity.setOnTouchListener(this);
		btnQuery.setOnClickListener(this);
		layout_departure_time.setOnClickListener(this);
		etDeparturetime.setOnTouchListener(this);
		layout_left.setOnClickListener(this);
		// Sets up the default departure date and its label, and keeps year, month and day as the
		// date last offered to the picker.
		Time time = new Time();
		time.setToNow();
		boolean b;
		long MILLS = 60 * 60 * 24 * 1000;// 一天的毫秒数
		long timeMillis;
		tvDeparturetime.setText("今天");
		if (time.hour >= 0) {
			b = true;
		} else {
			b = false;
		}
		timeMillis = time.toMillis(false);
		if (b) {
			tvDeparturetime.setText("明天");
			time.set(timeMillis + MILLS);
		}

		year = time.year + "";
		// Time months are zero-based, so 1 is added; March is stored as "3".
		month = (time.month + 1) + "";
		day = time.monthDay + "";
		StringBuffer buffer = new StringBuffer();
		buffer.append(year + "-");
		// Pads one-digit parts so the text reads like "-03-07" for month 3, day 7.
		if (month.length() == 1) {
			buffer.append("0" + month + "-");
		} else {
			buffer.append(month + "-");
		}
		if (day.length() == 1) {
			buffer.append("0" + day);
		} else {
			buffer.append(day);
		}
		etDeparturetime.setText(buffer.toString());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_becity:
			clickStartCity();
			break;
		case R.id.layout_encity:
			clickEndCity();
			break;
		case R.id.btnChange:
			// Swaps only when an end city is set. The old end becomes the start and is resolved
			// again, so mCitys becomes null if that name is not a known start city.
			if(!StringUtils.isNullOrEmpty(endcity)){
				String start = endcity;
				etEncity.setText(etBecity.getText().toString());
				endcity = etBecity.getText().toString();
				mCitys = CitysHelper.getInstance().getModelByCityName(start, 2);
				etBecity.setText(start);
			}				
			break;
		case R.id.layout_departure_time:
			clickSelectDate();
			break;
		case R.id.btnQuery:
			doQuery();
			break;
		case R.id.layout_left:
			activity.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order (start text, end text, date, resolved start record) and only the first
	 * failure is shown.
	 */
	private void doQuery(){
		String startDate = etDeparturetime.getText().toString();
		if(StringUtils.isNullOrEmpty(etBecity.getText().toString())){
			CommonUtil.showToast(activity, R.string.startcity_required);
		}else if(StringUtils.isNullOrEmpty(etEncity.getText().toString())){
			CommonUtil.showToast(activity, R.string.entcity_required);
		}else if(StringUtils.isNullOrEmpty(startDate)){
			CommonUtil.showToast(activity, R.string.startdate_required);
		}else if(mCitys == null){
			CommonUtil.showToast(activity, 
					String.format(getString(R.string.linestartcity_null),etBecity.getText().toString()));
		}
		else{
			Intent intent = new Intent(activity,CityLineListActivity.class);
			intent.putExtra("endcity", etEncity.getText().toString());
			intent.putExtra("startcity", etBecity.getText().toString());
			intent.putExtra("startdate", startDate);
			activity.startActivityWithAnim(intent);	
			// The query is recorded after the list opens, so it becomes the latest history entry
			// that setInitCity restores next time.
			QueryHistory mQueryHistory = new QueryHistory(
					etBecity.getText().toString(),
					etEncity.getText().toString(), 
					new Date(System.currentTimeMillis()),
					30, 2);
			QueryHistoryHelper.getInstance().addByCityLine(mQueryHistory);
		}
	}
	private void clickStartCity(){
		Intent intent = new Intent(activity,SpecialLineCityActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.line_start_city);
		// The picker sends this type back in GetCityInfoEvent, which is how onEvent tells a
		// start-city result apart from an end-city result.
		intent.putExtra("schedule_type", 2);
		intent.putExtras(bundle);
		activity.startActivityWithAnim(intent);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reacts on the initial press only, and returns false so the text view still handles the
		// rest of the gesture.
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
	private void clickEndCity(){
		if(mCitys !=null){
			toSelectEndCity();
		}else{
			if(StringUtils.isNullOrEmpty(etBecity.getText().toString())){
				CommonUtil.showToast(activity, R.string.startcity_required);
			}else{
				CommonUtil.showToast(activity, 
						String.format(getString(R.string.linestartcity_null),etBecity.getText().toString()));
			}
		}

	}
	private void clickSelectDate(){
		Intent intent = new Intent(activity, SelectDateActivity.class);		
		intent.putExtra("y", year);
		intent.putExtra("m", month);
		intent.putExtra("d", day);
		intent.putExtra("tag", SELECT_DAY_TAG);
		if(mCitys != null){
			// The date limit is passed only when a start city is resolved.
			intent.putExtra("Predate", 30);
		}
		activity.startActivityWithAnim(intent);
	}
	public void onEvent(SelectDayEvent event) {
		if(SELECT_DAY_TAG.equals(event.getTag())){			
			year = event.getYear();
			month = event.getMonth();
			day = event.getDay();
			StringBuffer buffer = new StringBuffer();
			buffer.append(year + "-");
			if (month.length() == 1) {
				buffer.append("0" + month + "-");
			} else {
				buffer.append(month + "-");
			}
			if (day.length() == 1) {
				buffer.append("0" + day);
			} else {
				buffer.append(day);
			}
			etDeparturetime.setText(buffer.toString());
			Time t = new Time();
			t.setToNow(); 
			// Turns the month back to zero-based before counting days; DateTimeUtil's result gets
			// 1 added before the label is chosen.
			int[] compare = {Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day)};
			long betweenDays = DateTimeUtil.getDaysBetween(compare)+1;
			String to=activity.getResources().getString(R.string.today);
			String tomr=activity.getResources().getString(R.string.tomorrow);
			String ttomr=activity.getResources().getString(R.string.aftertomorrow);
			// With betweenDays 0 or 1 the label is today, with 2 tomorrow, with 3 the day after;
			// any other value shows the weekday of the chosen date.
			if(betweenDays==0){
				tvDeparturetime.setText(to);
			}
			else if(betweenDays==1){
				tvDeparturetime.setText(to);
			}
			else if(betweenDays==2){
				tvDeparturetime.setText(tomr);
			}
			else if(betweenDays==3){
				tvDeparturetime.setText(ttomr);
			}else{
				tvDeparturetime.setText(DateTimeUtil.getWeekStr(buffer.toString()));
			}
		}
	}
	public void onEvent(GetCityInfoEvent event) {
		CityInfo mCityInfo = event.getCityInfo();
		// A type-2 result sets a new start city, so the old end city is cleared because it may not
		// be served from there.
		if(event.getSchedule_type() == 2){
			etBecity.setText(mCityInfo.getCityName());
			mCitys = CitysHelper.getInstance().getModelByCityName(mCityInfo.getCityName(),2);
			etEncity.setText("");
			endcity = null;
		}else{
			// Other results update the end city only when they come from the arrive-city picker;
			// this also enables the swap button.
			if(event.getTitleId() == R.string.line_arrive_city){
				btnChange.setEnabled(true);
				etEncity.setText(mCityInfo.getCityName());
				endcity = mCityInfo.getCityName();
			}
		}
	}
	public void onEvent(BaseEvent baseEvent) {
		// GETSTARTCITYFROMWEB triggers a new fetch of the start cities.
		if(baseEvent.getFlag()==BaseEvent.GETSTARTCITYFROMWEB){
			getStartCityFromWeb();
		}
	}
	@Override
	public void onDestroy() {
		// Pending requests are cancelled first, so no response callback reaches the fragment after
		// it is destroyed.
		mWebAPI.cancelAllRequest();
		super.onDestroy();
	}

	@Override
	public void clickReload() {
		// Reload always refetches start cities from the web, whichever step failed.
		getStartCityFromWeb();
	}

}
