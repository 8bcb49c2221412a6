/*
 * Shows the bus schedules from a start city to a destination on one date, and lets the user step
 * the date, filter by departure time or station, sort, and open a schedule for booking. A network
 * query fills the list and ScheduleInfoHelper. The filter popups then report choices as EventBus
 * events; each event re-reads the list from the helper with the current time, station and sort
 * criteria, then closes its popup. The inner adapter keeps its own copy of the rows, moves
 * departed schedules to the end marked as expired, and uses the response's schedule status to
 * label and gate each row. Tapping a row re-checks remaining seats online before opening the
 * special-offer, login or booking screen.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.dao.ScheduleInfoHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.event.SelectSortEvent;
import com.norsaro.event.SelectStationEvent;
import com.norsaro.event.SelectTimeEvent;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.Log;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.popwindow.RidingtimePopWindow;
import com.norsaro.wedgets.popwindow.SortPopWindow;
import com.norsaro.wedgets.popwindow.StationPopWindow;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TicketListActivity extends BaseActivity{
	/**
	 * Start city from the intent; its name drives the query and the title, and its pre-date bounds
	 * the date picker and the next-day step.
	 */
	private StartCity mStartCity;
	/**
	 * Defaults to 0 when the extra is absent; the query sends the destination name, not this id.
	 */
	private long endcityid;
	private String endcity;
	/**
	 * Travel date as a dash-separated year-month-day string; the day buttons and the date picker
	 * change it, and each query and booking intent sends it.
	 */
	private String startdate;
	private TextView tvPrevDay,tvCurMonth,tvNextDay,tv_Status;
	private LinearLayout layoutCurDay,layout_time,layout_BusStation,layout_Sort;
	private ListView listView;
	private Adapter mAdapter;
	/**
	 * Rows last loaded, from the network or from the helper's filtered query; the adapter copies
	 * it, so clearing this list changes nothing on screen until the next reload.
	 */
	private List<ScheduleInfo> list=new ArrayList<ScheduleInfo>();
	/**
	 * Station names from the helper after a non-empty result; SelectStationEvent positions index
	 * into it, and it is passed to the map screen.
	 */
	private ArrayList<String>stations;
	private StationPopWindow mStationPopWindow;
	private RidingtimePopWindow mRidingtimePopWindow;
	private SortPopWindow mSortPopWindow;
	/**
	 * Departure-time filter from SelectTimeEvent; reset to null with each new non-empty result, as
	 * are station and sorts.
	 */
	private List<HashMap<String, Object>>titles;
	private List<HashMap<String, Object>>sorts;
	private String station;
	/**
	 * Schedule status of the last non-empty response: 0 allows booking, 1 and 2 show their own
	 * blocked labels, and any other value shows a generic failure; the adapter reads it when
	 * drawing and clicking rows.
	 */
	private int status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticketlist);
		// These tags tie dialogs and network-error callbacks to this screen; the list query passes
		// netErrorLisenterTag and the seat checks pass dialogTag.
		dialogTag="TICKETLISTACTIVITY";
		netErrorLisenterTag="TICKETLISTACTIVITY";
		bindTitleViews();
		bindLoadingViews();

		Intent intent=getIntent();
		mStartCity=intent.getParcelableExtra("StartCity");
		endcityid=intent.getLongExtra("endcityid", 0);
		endcity=intent.getStringExtra("endcity");
		startdate=intent.getStringExtra("startdate");
		// The title is set only when the start city has a name, as start-destination.
		if(mStartCity!=null&&!StringUtils.isNullOrEmpty(mStartCity.getName())){
			mTvTitle.setText(String.format("%s-%s", mStartCity.getName(),endcity));
		}
		mTvRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.btn_map);
		// Must run after startdate is read, because it formats the date label, and before the
		// query, whose callback reloads mAdapter and updates tv_Status.
		bindViews();
		getData(0);
		getUserInfo();
	}
	/**
	 * Dispatches on a code: 0 runs the schedule query, and 1 to 3 close the time, station or sort
	 * popup after a filter event; other codes do nothing.
	 */
	private void getData(int what) {
		switch (what) {
		//获取班次信息列表
		case 0:
			// Queries by start city name, destination name and date; the TypeReference lets
			// ResponseFactory parse the body into a WebResult holding a schedule list.
			mWebAPI.getScheduleInfo(mStartCity.getName(), endcity, startdate,netErrorLisenterTag, new ResponseFactory<List<ScheduleInfo>>(new TypeReference<WebResult<List<ScheduleInfo>>>() {
			}) {
				@Override
				public void parseResponse(WebResult<List<ScheduleInfo>> response) {
					layout_loading.setVisibility(View.GONE);
					closeWindow();
					// "0000" is the success code here and in both seat checks; any other code
					// shows the generic failure page.
					if ("0000".equals(response.getResultCode())) {
						list=response.getObject();
						Log.d(response.getTotalCount()+"");
						if(list!=null&&list.size()>0){
							// Caching the rows in the helper lets later filter events rebuild the
							// list through getListFromDb without a new request.
							ScheduleInfoHelper.getInstance().addAll(list);
							stations=ScheduleInfoHelper.getInstance().getStationList();
							// The popups are created only after a non-empty result, so until then
							// they are null and the time, station and sort bars do nothing. New
							// popups start reset, so the old choices go with the old ones.
							if(mStationPopWindow!=null){
								EventBus.getDefault().unregister(mStationPopWindow);
							}
							titles=null;
							station=null;
							sorts=null;
							mStationPopWindow=new StationPopWindow(TicketListActivity.this,stations);
							mRidingtimePopWindow=new RidingtimePopWindow(TicketListActivity.this);
							mSortPopWindow=new SortPopWindow(TicketListActivity.this);
							mAdapter.reload(list);
							// Kept for the adapter, which reads it for every row label and tap.
							status=response.getScheduleStatus();
							// Status 0 hides the banner, 1 and 2 show their own messages, and any
							// other value shows the generic one; for example, status 2 shows
							// query_ticket_fail3 above the list.
							if(response.getScheduleStatus()==0){
								tv_Status.setVisibility(View.GONE);
							}else if(response.getScheduleStatus()==1){
								tv_Status.setVisibility(View.VISIBLE);
								tv_Status.setText(R.string.query_ticket_fail2);
							}else if(response.getScheduleStatus()==2){
								tv_Status.setVisibility(View.VISIBLE);
								tv_Status.setText(R.string.query_ticket_fail3);
							}else{
								tv_Status.setVisibility(View.VISIBLE);
								tv_Status.setText(R.string.query_ticket_fail);
							}
						}else{
							// Reloading with the empty result clears rows left from a previous
							// date before the no-data page appears; status 0 with no rows gets its
							// own message.
							mAdapter.reload(list);
							if(response.getScheduleStatus()==0){
								showErrorOrNoData(R.string.query_station_fail4, R.string.click_return, R.drawable.tip1);
							}else{
								showErrorOrNoData(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
							}
						}
					} else {
						showErrorOrNoData(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
					}
				}
			});
			break;
		//关闭时间筛选窗口
		case 1:
			if (mRidingtimePopWindow!=null) {
				mRidingtimePopWindow.dismiss();
			}
			break;
		//关闭车站筛选窗口
		case 2:
			if (mStationPopWindow!=null) {
				mStationPopWindow.dismiss();
			}
			break;
		//关闭排序窗口
		case 3:
			if (mSortPopWindow!=null) {
				mSortPopWindow.dismiss();
			}
			break;
			
		}
	}
	/**
	 * Looks up the date bar, filter bars and list, sends their clicks to onClick, and attaches a
	 * new adapter built from the current list.
	 */
	private void bindViews() {
		tvPrevDay=(TextView)findViewById(R.id.tvPrevDay);
		layoutCurDay=(LinearLayout)findViewById(R.id.layoutCurDay);
		tvCurMonth=(TextView)findViewById(R.id.tvCurDay);
		tvNextDay=(TextView)findViewById(R.id.tvNextDay);
		tv_Status=(TextView)findViewById(R.id.tv_Status);
		layout_time=(LinearLayout)findViewById(R.id.layout_time);
		layout_BusStation=(LinearLayout)findViewById(R.id.layout_BusStation);
		layout_Sort=(LinearLayout)findViewById(R.id.layout_Sort);
		// The label shows the date followed by its weekday text from DateTimeUtil.
		tvCurMonth.setText(String.format("%s %s", startdate,DateTimeUtil.getWeekStr(startdate)));
		tvPrevDay.setOnClickListener(this);
		layoutCurDay.setOnClickListener(this);
		tvNextDay.setOnClickListener(this);
		layout_time.setOnClickListener(this);
		layout_BusStation.setOnClickListener(this);
		layout_Sort.setOnClickListener(this);
		listView=(ListView)findViewById(R.id.pullList);
		mAdapter=new Adapter(this, list);
		listView.setAdapter(mAdapter);
	}
	@Override
	public void onClick(View v) {
		// The base handler runs first; the switch then handles this screen's ids, including
		// layout_right for the map.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvPrevDay:
			// Stepping back is refused with a toast when the new date falls before today;
			// otherwise the label and the list are refreshed for that date.
			String date=DateTimeUtil.addDay(startdate, -1);
			if(DateTimeUtil.Lessthantoday(date)){
				CommonUtil.showToast(this, R.string.index_out_date);
			}else{
				startdate=date;
				tvCurMonth.setText(String.format("%s %s", startdate,DateTimeUtil.getWeekStr(startdate)));
				initQuery();
			}
			break;
		case R.id.layoutCurDay:
			Intent selectIntent=new Intent(this,SelectDateActivity.class);
			// Splits the date on dashes; parseInt drops a leading zero from the month, so "03" is
			// sent as "3", while the day is sent as written.
			String[]calendar=startdate.split("-");
			selectIntent.putExtra("y", calendar[0]);
			selectIntent.putExtra("m", String.valueOf(Integer.parseInt(calendar[1])));
			selectIntent.putExtra("d", calendar[2]);
			selectIntent.putExtra("Predate", mStartCity.getPreDate());
			startActivityWithAnim(selectIntent);
			break;
		case R.id.tvNextDay:
			date=DateTimeUtil.addDay(startdate, 1);
			// The forward limit is preDate-1 as judged by Morethanpredate; past it a toast shows
			// and the date stays.
			if(DateTimeUtil.Morethanpredate(date, mStartCity.getPreDate()-1)){
				CommonUtil.showToast(this, R.string.index_out_date);
			}else{
				startdate=date;
				tvCurMonth.setText(String.format("%s %s", startdate,DateTimeUtil.getWeekStr(startdate)));
				initQuery();
			}
			break;
		case R.id.layout_time:
			// Until a non-empty result creates the popups this bar does nothing.
			if(mRidingtimePopWindow==null)break;
			// Darkens the bar while its popup is open; the dismiss listener restores the lighter
			// colour whenever the popup closes.
			layout_time.setBackgroundColor(getResources().getColor(R.color.c_cc000000));
			if(mRidingtimePopWindow.isShowing()){
				mRidingtimePopWindow.dismiss();
			}else{
				mRidingtimePopWindow.showPop(findViewById(R.id.layout_bottom));
				mRidingtimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						layout_time.setBackgroundColor(getResources().getColor(R.color.c_c1000000));
					}
				});
			}
			// Closing the other two keeps at most one popup open at a time.
			mStationPopWindow.dismiss();
			mSortPopWindow.dismiss();
			break;
		case R.id.layout_BusStation:
			if(mRidingtimePopWindow==null)break;
			layout_BusStation.setBackgroundColor(getResources().getColor(R.color.c_cc000000));
			// Toggles the station popup the same way the time bar toggles its own popup.
			if(mStationPopWindow.isShowing()){
				mStationPopWindow.dismiss();
			}else{
				mStationPopWindow.showPop(findViewById(R.id.layout_bottom));
				mStationPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						layout_BusStation.setBackgroundColor(getResources().getColor(R.color.c_c1000000));
					}
				});
			}
			mRidingtimePopWindow.dismiss();
			mSortPopWindow.dismiss();
			break;
		case R.id.layout_Sort:
			if(mRidingtimePopWindow==null)break;
			layout_Sort.setBackgroundColor(getResources().getColor(R.color.c_cc000000));
			// The sort popup follows the same toggle and highlight pattern.
			if(mSortPopWindow.isShowing()){
				mSortPopWindow.dismiss();
			}else{
				mSortPopWindow.showPop(findViewById(R.id.layout_bottom));
				mSortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						layout_Sort.setBackgroundColor(getResources().getColor(R.color.c_c1000000));
					}
				});
			}
			mRidingtimePopWindow.dismiss();
			mStationPopWindow.dismiss();
			break;
		case R.id.layout_right:
			// The map screen gets the start city name and, when any are known, the station names
			// from the last result.
			Intent intent=new Intent(this,SelectMapListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("station", mStartCity.getName());
			if(stations!=null&&stations.size()>0){
				bundle.putStringArrayList("stationNames", stations);
			}
			intent.putExtras(bundle);
			startActivityWithAnim(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Cancels outstanding requests so their callbacks do not touch the finishing screen, and
		// unregisters the station popup from the default EventBus.
		mWebAPI.cancelAllRequest();
		if(mStationPopWindow!=null){
			EventBus.getDefault().unregister(mStationPopWindow);
		}
		super.onDestroy();
	}
   //筛选日期
	public void onEvent(SelectDayEvent event) {
		// EventBus handler for the date picker; month and day are padded to two digits, so month
		// "3" and day "15" become "-03-15" after the year.
		String y=event.getYear();
		String m=event.getMonth();
		String d=event.getDay();
		StringBuffer buffer=new StringBuffer();
		buffer.append(y+"-");
		if(m.length()==1){
			buffer.append("0"+m+"-");
		}else{
			buffer.append(m+"-");
		}
		if(d.length()==1){
			buffer.append("0"+d);
		}else{
			buffer.append(d);
		}
		startdate=buffer.toString();
		tvCurMonth.setText(String.format("%s %s", buffer.toString(),DateTimeUtil.getWeekStr(buffer.toString())));
		initQuery();
	}
	private void initQuery() {
		// Shows the loading popup over the container, empties the stored rows and reissues the
		// query; the adapter keeps showing its own copy until the response reloads it.
		mLoadingPopWindow.showPop(findViewById(R .id.layout_container));
		if(list!=null){
			list.clear();
		}
		getData(0);
	}
	@Override
	public void clickReload() {
		// Retries with the current cities and date, without the loading popup that initQuery
		// shows.
		getData(0);
	}
	//筛选时间段
	public void onEvent(SelectTimeEvent event) {
		// Keeps the chosen time ranges, then re-reads the helper with all three criteria so the
		// station and sort choices still apply, and closes the time popup.
		titles=event.getList();
		getListFromDb();
		getData(1);
	}
	//排序
	public void onEvent(SelectSortEvent event) {
		// Same flow for sorting: store the order, rebuild from the helper with every criterion,
		// close the sort popup.
		sorts=event.getList();
		getListFromDb();
		getData(3);
	}
	//筛选车站
	public void onEvent(SelectStationEvent event) {
		// Position 0 clears the station filter; any other position selects that entry of stations,
		// so the popup's positions must line up with this list.
		int p=event.getPosition();
		station=null;
		if(p>0){
			station=stations.get(p);
		}
		getListFromDb();
		getData(2);
	}
	private void getListFromDb() {
		// Criteria are passed as they stand, including nulls left by a fresh query's reset.
		list=ScheduleInfoHelper.getInstance().getList(titles,station,sorts);
		mAdapter.reload(list);
		// size() is called on the helper's result directly; an empty result leaves the empty list
		// shown and adds a toast asking the user to change the filters.
		if(list.size()==0){
			CommonUtil.showToast(this, "没有符合筛选条件的车次,请修改筛选条件");
		}
	}
	/**
	 * LOGIN_SUCCESS refreshes the user info and CREATE_ORDER_SUCCESS closes this screen. Other flags
	 * are ignored.
	 */
	public void onEventMainThread(BaseEvent event) {
		switch (event.getFlag()) {
		case BaseEvent.LOGIN_SUCCESS:
			getUserInfo();
			break;
		case BaseEvent.CREATE_ORDER_SUCCESS:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back closes the first open popup, checking time, then station, then sort; only when none
		// is open does the screen close.
		if(mRidingtimePopWindow!=null&&mRidingtimePopWindow.isShowing()){
			mRidingtimePopWindow.dismiss();
		}else if(mStationPopWindow!=null&&mStationPopWindow.isShowing()){
			mStationPopWindow.dismiss();
		}else if(mSortPopWindow!=null&&mSortPopWindow.isShowing()){
			mSortPopWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * Keeps a private copy of the rows, so changes to the activity's list show only after reload.
	 */
	private class Adapter extends BaseAdapter {
		private Context context;
		private ArrayList<ScheduleInfo> datas;

		public Adapter(Context context, List<ScheduleInfo> list) {
			this.context = context;
			// A null list leaves datas null, which getCount reports as zero rows.
			if(list!=null){
				this.datas = new ArrayList<ScheduleInfo>(list);
			}
			OrderListByTime();
		}

		public void reload(List<ScheduleInfo> list) {
			// Clearing first means a null list leaves an empty table instead of the old rows.
			if (datas != null) {
				datas.clear();
			} 
			if(list!=null){
				this.datas = new ArrayList<ScheduleInfo>(list);
			}
			// Departed schedules are reordered on every load, including each filter result.
			OrderListByTime();
			notifyDataSetChanged();
		}
		/**
		 * 筛选已发车班次
		 */
		private void OrderListByTime() {
			// Walks a clone so that removing from and appending to datas does not disturb the
			// loop. Each schedule that has a date and a time, and for which DateTimeUtil.compareTo
			// against the current time returns false, is flagged expired and moved to the end;
			// with rows A, B, C where only A has departed, the order becomes B, C, A.
			if (datas != null && datas.size() > 0) {
				ArrayList<ScheduleInfo> clone = (ArrayList<ScheduleInfo>) datas
						.clone();
				for (int i = 0; i < clone.size(); i++) {
					ScheduleInfo scheduleInfo = clone.get(i);
					if (!StringUtils.isNullOrEmpty(scheduleInfo.getStartDate())&& !StringUtils.isNullOrEmpty(scheduleInfo.getStartTime())&&
							!DateTimeUtil.compareTo(
									scheduleInfo.getStartDate() + " "
											+ scheduleInfo.getStartTime(),
									DateTimeUtil.getSysTimeYMDHM())) {
						for (Iterator<ScheduleInfo> iterator = datas.iterator(); iterator
								.hasNext();) {
							ScheduleInfo schedule = iterator.next();
							// Only the first row with the same schedule code is removed before the
							// flagged schedule is appended.
							if (schedule.getScheduleCode().equals(
									scheduleInfo.getScheduleCode())) {
								iterator.remove();
								break;
							}
						}
						scheduleInfo.setExpire(true);
						datas.add(scheduleInfo);
					}
				}
			}
		}

		@Override
		public int getCount() {
			// datas is null when the adapter was built from a null list.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public ScheduleInfo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, since the rows carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and caches its six views once; recycled rows fetch them back from
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_new_ticket_list, parent, false);
				holder = new ViewHolder();
				holder.layout_container = (LinearLayout) convertView.findViewById(R.id.layout_container);
				holder.tvDeparture_time = (TextView) convertView.findViewById(R.id.tvDeparture_time);
				holder.tvBecity = (TextView) convertView.findViewById(R.id.tvBecity);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
				holder.tvEncity = (TextView) convertView.findViewById(R.id.tvEncity);
				holder.tvtate = (TextView) convertView.findViewById(R.id.tvtate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ScheduleInfo item = this.getItem(position);
			// Times longer than five characters are cut to hours and minutes, so "08:30:00" shows
			// as "08:30".
			if(item.getStartTime().length()<=5){
				holder.tvDeparture_time.setText(item.getStartTime());
			}else{
				holder.tvDeparture_time.setText(item.getStartTime().substring(0, 5));
			}
			holder.tvBecity.setText(item.getStartStationName());
			
			holder.tvPrice.setText("¥" + item.getFullPrice());
			SpannableStringBuilder style = new SpannableStringBuilder("¥" + item.getFullPrice());
			// Sets only the first character, the currency sign, to 12 dip converted to pixels,
			// leaving the amount at the view's own size.
			style.setSpan(new AbsoluteSizeSpan(CommonUtil.dip2px(TicketListActivity.this, 12)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvPrice.setText(style);
			if(!StringUtils.isNullOrEmpty(item.getDistance())){
				try {
					// A distance that parses to zero or less keeps the view visible but blank. A
					// value that fails to parse hides it, as an empty one does.
					if (Double.parseDouble(item.getDistance())>0) {
						holder.tvDistance.setText(String.format(getString(R.string.distance),item.getDistance()));
					}else{
						holder.tvDistance.setText("");
					}
					holder.tvDistance.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					holder.tvDistance.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.tvDistance.setVisibility(View.INVISIBLE);
			}
			holder.tvEncity.setText(item.getEndStationName());
			// A non-empty seat count of zero or less marks the row sold out; otherwise status
			// chooses among the paused, not-opened and have-ticket labels.
			if (!StringUtils.isNullOrEmpty(item.getLeaveSeats())&&Double.parseDouble(item.getLeaveSeats()) <= 0) {
				holder.tvtate.setText(R.string.no_ticket);
				holder.tvtate.setEnabled(false);
				holder.tvPrice.setEnabled(false);
			} else{
				if(status==1){
					holder.tvtate.setText("暂停");
					holder.tvtate.setEnabled(false);
					holder.tvPrice.setEnabled(false);
				}else if(status==2){
					holder.tvtate.setText("未开通");
					holder.tvtate.setEnabled(false);
					holder.tvPrice.setEnabled(false);
				}else{
					holder.tvtate.setText(R.string.have_ticket);
					holder.tvtate.setEnabled(true);
					holder.tvPrice.setEnabled(true);
				}
			}
			// Checked last, so a departed schedule shows as departed whatever its seats or status.
			if(item.isExpire()){
				holder.tvtate.setText("已发车");
				holder.tvtate.setEnabled(false);
				holder.tvPrice.setEnabled(false);
			}
			// A new listener is set on each bind, capturing this row's item rather than the
			// recycled view's old one.
			holder.layout_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 判断班次是否发车
					if (item.isExpire()) {
						CommonUtil.showToast(TicketListActivity.this, "亲,该班次已经发班了哦");
					}else if(status==0) {
						// Only status 0 allows booking; a local seat count of zero or less stops
						// here, and a count that fails to parse is ignored so the server check
						// still runs.
						try {
							if(!StringUtils.isNullOrEmpty(item.getLeaveSeats())&&Double.parseDouble(item.getLeaveSeats())<=0){
								CommonUtil.showToast(TicketListActivity.this, "亲,该班次已经没有余票了哦");
								return;
							}
						} catch (Exception e) {
						}
						// Schedules with interface id "64" are checked by schedule code and open
						// the special-offer screen with the returned BusSchedule; all others are
						// checked by schedule id.
						if ("64".equals(item.getInterfaceId())) {
							WebAPI api=new WebAPI();
							api.getRemainTicket(item.getScheduleCode(), dialogTag, new ResponseFactory<BusSchedule>(new TypeReference<WebResult<BusSchedule>>() {
							}) {
								@Override
								public void parseResponse(
										WebResult<BusSchedule> response) {
									if("0000".equals(response.getResultCode())){
										if (response.getObject()!=null) {
											Intent intent=new Intent(context,SpecialOfferActivity.class);
											intent.putExtra("BusSchedule",response.getObject());
											intent.putExtra("orderType", item.getScheduleType());
											startActivityWithAnim(intent);
										}
									}else {
										CommonUtil.showToast(context, response.getResultMsg());
									}
								}
							});
						} else {
							WebAPI api = new WebAPI();
							api.getRemainingTicket(item.getScheduleId(),dialogTag, new ResponseFactory<ScheduleInfo>(new TypeReference<WebResult<ScheduleInfo>>() {}) {
										@Override
										public void parseResponse(WebResult<ScheduleInfo> response) {
											if ("0000".equals(response.getResultCode())) {
												// Proceeds only when the server reports a seat count
												// above zero; a logged-out user then goes to login
												// and a logged-in user to booking, each carrying the
												// schedule, start city and date.
												if (response.getObject() != null&&!StringUtils.isNullOrEmpty(response.getObject().getLeaveSeats())&&Integer.parseInt(response.getObject().getLeaveSeats())>0) {
													if(!checkLogin()){
														Intent intent=new Intent(TicketListActivity.this,LoginActivity.class);
														// The "TO" value TO_TICKET_LIST, together with the schedule and
														// query extras, travels to the login screen
														// alongside the selected schedule.
														intent.putExtra("TO", LoginActivity.TO_TICKET_LIST);
														intent.putExtra("ScheduleInfo", response.getObject());
														intent.putExtra("StartCity", mStartCity);
														intent.putExtra("startdate", startdate);
														startActivityWithAnim(intent);
													}else{
														Intent intent=new Intent(TicketListActivity.this,BookTicketActivity.class);
														intent.putExtra("ScheduleInfo", response.getObject());
														intent.putExtra("StartCity", mStartCity);
														intent.putExtra("startdate", startdate);
														startActivityWithAnim(intent);
													} 
												}else{
													CommonUtil.showToast(TicketListActivity.this, "亲,没有票了哦");
													// Passes the returned schedule to the helper's
													// Update, then redraws from the helper with the
													// current filters.
													ScheduleInfoHelper.getInstance().Update(response.getObject());
													getListFromDb();
												}
											} else {
												CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
											}
										}
									});
						}
					}else if(status==1){
						CommonUtil.showToast(TicketListActivity.this, R.string.query_ticket_fail2);
					}else if(status==2){
						CommonUtil.showToast(TicketListActivity.this, R.string.query_ticket_fail3);
					}else{
						// Any status other than 0, 1 or 2 refuses booking with a generic failure
						// toast.
						CommonUtil.showToast(TicketListActivity.this, "下单失败,请稍后再试！");
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Holds a row's views so that getView skips repeated findViewById calls on recycled rows.
		 */
		private class ViewHolder {
			private LinearLayout layout_container;
			private TextView tvDeparture_time, tvBecity, tvPrice, tvDistance,tvEncity, tvtate;
		}
		
	}
}
