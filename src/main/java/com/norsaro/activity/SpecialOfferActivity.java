/*
 * Shows one bus schedule passed in through the Intent and lets the user order a ticket for it.
 * onCreate reads the schedule and order type, and initData fills the labels and splits the via
 * stations into two lists. onClick opens the refund, map and route screens, and checks remaining
 * seats with the server before opening login or order confirmation. EventBus events then finish
 * the login path, close the screen after an order is created, and swap the shown start or end when
 * a station is picked. The lat and lng fields hold the shown boarding point, and the locate click
 * routes to it.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.adpter.LinestAdapter;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectViaEvent;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.StationEntity;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.NonScrollableListView;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpecialOfferActivity extends BaseActivity {
	private ScrollView mScrollviewTop;
	private LinearLayout mLayoutIndexPage;
	private TextView mTvDay, mTvTime, mTvStart, mTvPrice, mTvEnd, mTvRemain, mTvDrvier, mTvPhone, mTvVehicleNo,
			mTvDescription, mTvRemark, mTvHome;
	private NonScrollableListView lvUp, lvDown;
	LinestAdapter downLinesAdatapter;
	LinestAdapter uplinestAdapter;
    private LinearLayout mLayoutBottom, refundKnows,layoutStation;
	private Button mBtnOrder;
	/**
	 * Schedule from the Intent. initData and every click handler read it, and initData finishes
	 * the screen when it is null.
	 */
	BusSchedule busSchedule;
	/**
	 * Taken from the Intent with a default of 0. It is not read here and is only forwarded to
	 * ConfirmOrderActivity.
	 */
	int orderType;
	/**
	 * Coordinates of the boarding point as strings. initData and onEvent(SelectViaEvent) set them,
	 * and the tvStart click parses them.
	 */
	String lat,lng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_offer);
		// Both tags are set before any request; getRemainTicket in onClick passes dialogTag.
		dialogTag = "SPECIALOFFERACTIVITY";
		netErrorLisenterTag = "SPECIALOFFERACTIVITY";
		getUserInfo();
		bindTitleViews();
		mTvTitle.setText(R.string.title_activity_special_offer);
		mLayout_right.setVisibility(View.GONE);
		// Views must be bound before initData, which writes to them and attaches their listeners.
		assignViews();
		Intent intent = getIntent();
		busSchedule = intent.getParcelableExtra("BusSchedule");
		orderType = intent.getIntExtra("orderType", 0);
		initData();
	}

	/**
	 * Only layoutStation and the refund notice get listeners here; the other click listeners are
	 * attached in initData once the data is known.
	 */
	private void assignViews() {
		mScrollviewTop = (ScrollView) findViewById(R.id.scrollview_top);
		mLayoutIndexPage = (LinearLayout) findViewById(R.id.layout_index_page);
		mTvDay = (TextView) findViewById(R.id.tvDay);
		mTvTime = (TextView) findViewById(R.id.tvTime);
		mTvStart = (TextView) findViewById(R.id.tvStart);
		mTvPrice = (TextView) findViewById(R.id.tvPrice);
		mTvEnd = (TextView) findViewById(R.id.tvEnd);
		mTvRemain = (TextView) findViewById(R.id.tvRemain);
		lvUp = (NonScrollableListView) findViewById(R.id.lvUp);
		lvDown = (NonScrollableListView) findViewById(R.id.lvDown);
		mTvDrvier = (TextView) findViewById(R.id.tvDrvier);
		mTvPhone = (TextView) findViewById(R.id.tvPhone);
		mTvVehicleNo = (TextView) findViewById(R.id.tvVehicleNo);
		mTvDescription = (TextView) findViewById(R.id.tvDescription);
		mTvRemark = (TextView) findViewById(R.id.tvRemark);
		refundKnows = (LinearLayout) findViewById(R.id.knows);
		mLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		mTvHome = (TextView) findViewById(R.id.tvHome);
		mBtnOrder = (Button) findViewById(R.id.btnOrder);
		layoutStation = (LinearLayout) findViewById(R.id.layoutStation);
        layoutStation.setOnClickListener(this);
		refundKnows.setOnClickListener(this);
	}

	/**
	 * With no schedule the screen finishes before any view is touched. Each via station with
	 * viaType "0" sets the start label, time and lat/lng, and one with "2" sets the end label;
	 * only those two are marked selected. Stations of type "0" that are not the end go to the
	 * upper list, and all others go to the lower one.
	 */
	private void initData() {
		if (busSchedule == null) {
			finish();
			return;
		}
		mTvDay.setText(busSchedule.getStartDate());
		mTvPrice.setText(StringUtils.doubleTrans(busSchedule.getPrice()));
        List<StationEntity> upEntityList= new ArrayList<StationEntity>();
        List<StationEntity> downEntityList=new ArrayList<StationEntity>();
		if (busSchedule.getViaStationList() != null && busSchedule.getViaStationList().size() > 0) {
			for (StationEntity stationEntity : busSchedule.getViaStationList()) {
				if ("0".equals(stationEntity.getViaType())) {
					mTvTime.setText(stationEntity.getStartTime());
					mTvStart.setText(stationEntity.getName());
					stationEntity.setSelect(true);
                    lat=stationEntity.getLatitude();
					lng=stationEntity.getLongitude();
				} else if ("2".equals(stationEntity.getViaType())) {
					mTvEnd.setText(stationEntity.getName());
					stationEntity.setSelect(true);
				}else{
					stationEntity.setSelect(false);
				}
                // The end station always goes to the lower list even when its type is "0", so that
                // list closes with the destination.
                if("0".equals(stationEntity.getType())&&!stationEntity.getViaType().equals("2")){
                    upEntityList.add(stationEntity);
                }else {
                    downEntityList.add(stationEntity);
                }
			}
		}
        // The locate icon and click are enabled only when the first upper station has a latitude
        // that is non-empty and not zero; for example, "0.0" parses to 0 and disables it.
        if(upEntityList!=null&&upEntityList.size()>0&&!StringUtils.isNullOrEmpty(upEntityList.get(0).getLatitude())&&Double.parseDouble(upEntityList.get(0).getLatitude())!=0){
            mTvStart.setCompoundDrawables(CommonUtil.getResourceId(getResources().getDrawable(R.drawable.dest_start)),
                    null, CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_locate_pressed)), null);
			mTvStart.setEnabled(true);
        }else {
            mTvStart.setCompoundDrawables(CommonUtil.getResourceId(getResources().getDrawable(R.drawable.dest_start)),
                    null, null, null);
			mTvStart.setEnabled(false);
        }
        // The route-map entry is shown only when the last lower station has a usable latitude,
        // using the same test as the start label.
        if(downEntityList!=null&&downEntityList.size()>0&&!StringUtils.isNullOrEmpty(downEntityList.get(downEntityList.size()-1).getLatitude())&&Double.parseDouble(downEntityList.get(downEntityList.size()-1).getLatitude())!=0){
            layoutStation.setVisibility(View.VISIBLE);
        }else {
            layoutStation.setVisibility(View.GONE);
        }
		// The remaining seat count is formatted into the remain_ticket string.
		mTvRemain.setText(String.format(getString(R.string.remain_ticket), busSchedule.getLeaveSeat()));
		mTvDrvier.setText(busSchedule.getDriver());
		mTvPhone.setText(busSchedule.getMobilePhone());
		mTvVehicleNo.setText(busSchedule.getPlateNumber());
		// With an empty remark, both remark views keep whatever visibility the layout gives them.
		if (!StringUtils.isNullOrEmpty(busSchedule.getRemark())) {
			mTvRemark.setText(busSchedule.getRemark());
			mTvDescription.setVisibility(View.VISIBLE);
			mTvRemark.setVisibility(View.VISIBLE);
		}

		mTvStart.setOnClickListener(this);
        // 设置adapter
		uplinestAdapter = new LinestAdapter(this, upEntityList);
        lvUp.setAdapter(uplinestAdapter);
        ComUp cu=new ComUp();
        // ComUp orders the lower list by viaType before its adapter is built; the upper list keeps
        // the schedule's order.
        Collections.sort(downEntityList, cu);
		downLinesAdatapter = new LinestAdapter(this, downEntityList);
        lvDown.setAdapter(downLinesAdatapter);
		// With no seats left the order button is disabled and gets no listener.
		if(busSchedule.getLeaveSeat()>0)
		mBtnOrder.setOnClickListener(this);
		else
			mBtnOrder.setEnabled(false);
		mTvHome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.knows:
				Intent iKnows = new Intent(SpecialOfferActivity.this, RefundActivity.class);
				iKnows.putExtra("scheduleCode", busSchedule.getScheduleCode());
				startActivityWithAnim(iKnows);
				break;
			case R.id.tvStart:
				// Routing needs both coordinates; if either is empty, the click does nothing.
				if(!StringUtils.isNullOrEmpty(lat)&&!StringUtils.isNullOrEmpty(lng)){
                     Intent imap = new Intent(this, MapRouteActivity.class);
                     Bundle bundle1 = new Bundle();
                     bundle1.putDouble("latitude", Double.parseDouble(lat));
                     bundle1.putDouble("longitude", Double.parseDouble(lng));
					// The shown start name is passed as the route's end point, so the route leads
					// to the boarding station.
					bundle1.putString("posEnd", mTvStart.getText().toString());
					bundle1.putString("stCity", busSchedule.getStartCity());
                     imap.putExtras(bundle1);
                     startActivityWithAnim(imap);
                 }
				break;
            case R.id.layoutStation:
                // The map line screen gets the whole via list, selection flags included.
                if(busSchedule.getViaStationList()!=null&&busSchedule.getViaStationList().size()>0){
                    Intent imap = new Intent(this, MapLineActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelableArrayList("StationEntityList", busSchedule.getViaStationList());
                    imap.putExtras(bundle1);
                    startActivityWithAnim(imap);
                }
                break;
			case R.id.tvHome:
				// CLICK_TO_HOME is posted before finishing, so subscribers can react to the home
				// request.
				EventBus.getDefault().post(new BaseEvent(BaseEvent.CLICK_TO_HOME));
				finish();
				break;
			case R.id.btnOrder:
				// This local check repeats the one in initData; the server call below checks
				// again.
				if(busSchedule.getLeaveSeat()<=0){
					CommonUtil.showToast(SpecialOfferActivity.this, "亲,已经没有多余的票了哦");
					return;
				}
				// The local seat count can be stale, so the order path waits for the server's
				// remaining-ticket answer.
				mWebAPI.getRemainTicket(busSchedule.getScheduleCode(), dialogTag,
						new ResponseFactory<BusSchedule>(new TypeReference<WebResult<BusSchedule>>() {
						}) {
							@Override
							public void parseResponse(WebResult<BusSchedule> response) {
								// Only result code "0000" counts as success; any other code shows
								// the server's message as a toast.
								if ("0000".equals(response.getResultCode())) {

									if (response.getObject() != null && response.getObject().getLeaveSeat() > 0) {
										// A user who is not logged in is sent to login instead;
										// the order screen then opens from onEvent once LOGIN_SUCCESS
										// arrives.
										if (userInfo == null) {
											Intent intent = new Intent(SpecialOfferActivity.this, LoginActivity.class);
											startActivityWithAnim(intent);
										} else {
											Intent intent = new Intent(SpecialOfferActivity.this,
													ConfirmOrderActivity.class);
											intent.putExtra("BusSchedule", busSchedule);
											intent.putExtra("startPlace", mTvStart.getText().toString());
											intent.putExtra("endPlace", mTvEnd.getText().toString());
											intent.putExtra("startTime", mTvTime.getText().toString());
											intent.putExtra("orderType", orderType);
											startActivityWithAnim(intent);
										}
									} else {
										CommonUtil.showToast(SpecialOfferActivity.this, "亲,没有票了哦");
									}
								} else {
									CommonUtil.showToast(SpecialOfferActivity.this, response.getResultMsg());
								}
							}
						});

				break;
			default:
				break;
		}
	}

	/**
	 * LOGIN_SUCCESS reloads the user info and opens the order screen with the currently shown start,
	 * end and time; CREATE_ORDER_SUCCESS closes this screen.
	 */
	public void onEvent(BaseEvent event) {
		if (event.getFlag() == BaseEvent.LOGIN_SUCCESS) {
			getUserInfo();
			Intent intent = new Intent(SpecialOfferActivity.this, ConfirmOrderActivity.class);
			intent.putExtra("BusSchedule", busSchedule);
			intent.putExtra("startPlace", mTvStart.getText().toString());
			intent.putExtra("endPlace", mTvEnd.getText().toString());
			intent.putExtra("startTime", mTvTime.getText().toString());
			intent.putExtra("orderType", orderType);
			startActivityWithAnim(intent);
		}else if(event.getFlag() == BaseEvent.CREATE_ORDER_SUCCESS){
			finish();
		}
	}

	/**
	 * A chosen station with type "0" replaces the boarding point and its time; any other type
	 * replaces only the destination. lat and lng follow the boarding point only, so the locate
	 * click routes to it.
	 */
	public void onEvent(SelectViaEvent event) {
		StationEntity stationEntity = event.getStationEntity();
		if(stationEntity!=null){
			if( "0".equals(stationEntity.getType())){
				lat=stationEntity.getLatitude();
				lng=stationEntity.getLongitude();
				mTvStart.setText(stationEntity.getName());
				mTvTime.setText(stationEntity.getStartTime());
				// A null, empty or zero latitude disables the locate icon; a non-numeric one
				// throws.
				if(StringUtils.isNullOrEmpty(lat) ||Double.parseDouble(lat)==0){
					mTvStart.setCompoundDrawables(CommonUtil.getResourceId(getResources().getDrawable(R.drawable.dest_start)),
							null, null, null);
					mTvStart.setEnabled(false);
				}else{
					mTvStart.setCompoundDrawables(CommonUtil.getResourceId(getResources().getDrawable(R.drawable.dest_start)),
							null, CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_locate_pressed)), null);
					mTvStart.setEnabled(true);
				}
			}else {
				mTvEnd.setText(stationEntity.getName());
			}
		}
	}
	/**
	 * Sorts stations by viaType parsed as an integer in ascending order; for example, viaTypes
	 * "2", "0", "1" become "0", "1", "2".
	 */
	class ComUp implements Comparator<StationEntity> // 按viaType升序排序
	{
		@Override
		public int compare(StationEntity i1, StationEntity i2) {
			// Returns 1, -1 or 0 by comparing the parsed values, so the list sort leaves stations
			// with equal viaType in their existing order.
			return ((Integer.parseInt(i1.getViaType())) > (Integer.parseInt(i2.getViaType())) ? 1
					: ((Integer.parseInt(i1.getViaType())) < (Integer.parseInt(i2.getViaType())) ? -1 : 0));
		}
	}
}
