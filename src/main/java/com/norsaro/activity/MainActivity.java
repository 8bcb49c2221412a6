/*
 * Hosts the three-tab home screen for ticket booking, order lookup and the user centre, and runs
 * start-up work. onCreate builds the tabs and their dot badges, calls getVersionInfo and
 * getUserInfo, and requests a location. It also fetches three city lists into CitysHelper and, 1.5
 * s later, checks for a newer version. EventBus events switch tabs and show or hide the badges,
 * and back must be pressed twice within 2.5 s to exit.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.dao.CitysHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.LoginEvent;
import com.norsaro.event.MsgEvent;
import com.norsaro.fragment.MyFrag;
import com.norsaro.fragment.OrderListFrag;
import com.norsaro.fragment.TicketFrag;
import com.norsaro.model.Citys;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.ActivityUtils;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.ManifestMetaData;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.BadgeView;
import com.norsaro.wedgets.MyFragmentTabHost;
import com.norsaro.wedgets.popwindow.UpdateVersionWindow;
import com.sz12308.R;

import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Holds the last tab item view inflated by getTabItemView, which checkNewVersion uses as the
	 * popup anchor.
	 */
	View view;
	private LayoutInflater layoutInflater;
	private MyFragmentTabHost mTabHost;
	/**
	 * Tab labels filled in onCreate; each index lines up with fragmentArray and mImageViewArray.
	 */
	private String mTextviewArray[];
	private Class fragmentArray[] = { TicketFrag.class, OrderListFrag.class,
			MyFrag.class };
	private int mImageViewArray[] = { R.drawable.tab_ticket,
			R.drawable.tab_order, R.drawable.tab_my };

	private BadgeView badge;
	private BadgeView badgeOrder;
	/**
	 * Set by the first back press and reset 2.5 s later; a second press while it is set finishes
	 * all activities.
	 */
	private boolean is2CallBack = false;// 返回两次退出
	private UpdateVersionWindow mUpdateVersionWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		mTextviewArray = new String[] { "车票预订", "订单查询", "用户中心" };
		initView();
		getVersionInfo();
		getUserInfo();
		mUpdateVersionWindow = new UpdateVersionWindow(this);
		mLocationClient.requestLocation();
		mWebAPI = new WebAPI();
		getCitys();
		// InnerHandler runs checkNewVersion 1.5 s after creation, and nothing is shown if
		// mVersionInfo is still null by then.
		new InnerHandler().sendEmptyMessageDelayed(0, 1500);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			try {
				TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
						.setIndicator(getTabItemView(i));
				// The order tab (index 1) gets a "position" argument of 0; the other tabs get
				// none.
				if (i == 1) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					mTabHost.addTab(tabSpec, fragmentArray[i], bundle);
				} else {
					mTabHost.addTab(tabSpec, fragmentArray[i], null);
				}
				mTabHost.getTabWidget().setDividerDrawable(
						R.color.transparent);
			} catch (Exception ex) {
				// An exception while adding one tab is printed, and the loop goes on with the next
				// tab.
				ex.printStackTrace();
			}

		}
		// These lookups find the tab labels because getTabItemView gave the order and user-centre
		// labels these ids while the tabs were built above.
		TextView tvMytext = (TextView) findViewById(R.id.tvMytext);
		badge = new BadgeView(this, tvMytext);
		badge.setBadgePosition(2);
		badge.setBadgeMargin(6);
		badge.setWidth(5);
		badge.setHeight(5);
		badge.setBackgroundResource(R.drawable.ic_point);

		TextView tvMyorder = (TextView) findViewById(R.id.tvMyorder);
		badgeOrder = new BadgeView(this, tvMyorder);
		badgeOrder.setBadgePosition(2);
		badgeOrder.setBadgeMargin(6);
		badgeOrder.setWidth(5);
		badgeOrder.setHeight(5);
		badgeOrder.setBackgroundResource(R.drawable.ic_point);

	}

	private View getTabItemView(int index) {
		view = layoutInflater.inflate(R.layout.tab_item_view, null);
		TextView tabView = (TextView) view.findViewById(R.id.tabView);
		tabView.setCompoundDrawables(null, CommonUtil.getResourceId(
				getResources().getDrawable(mImageViewArray[index])), null, null);
		tabView.setText(mTextviewArray[index]);
		// Re-ids the label so initView can attach badges: index 1 becomes tvMyorder and index 2
		// becomes tvMytext.
		if (index == 1) {
			tabView.setId(R.id.tvMyorder);
		} else if (index == 2) {
			tabView.setId(R.id.tvMytext);
		}
		return view;
	}

	@Override
	public void onBackPressed() {
		if (is2CallBack == false) {
			is2CallBack = true;
			CommonUtil.showToast(this, R.string.back);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					is2CallBack = false;
				}
			}, 2500);
		} else {
			ActivityUtils.finishAll();

		}

	}

	/**
	 * VIEW_ORDER and VIEW_MAIN switch tabs; order created or refreshed shows or hides the order
	 * dot; rent order created or refreshed shows or hides the user-centre dot.
	 */
	public void onEvent(BaseEvent event) {
		switch (event.getFlag()) {
		case BaseEvent.VIEW_ORDER:
			mTabHost.setCurrentTab(1);
			break;
		case BaseEvent.VIEW_MAIN:
			mTabHost.setCurrentTab(0);
			break;
		case BaseEvent.CREATE_ORDER_SUCCESS:
			badgeOrder.show();
			break;
		case BaseEvent.REFRESH_ORDER:
			badgeOrder.hide();
			break;
		case BaseEvent.CREATE_WYBC_ORDER:
			badge.show();
			break;
		case BaseEvent.REFRESH_RENT_ORDER:
			badge.hide();
			break;
		default:
			break;
		}
	}

	/**
	 * A LoginEvent aimed at TO_MAIN returns to the ticket tab.
	 */
	public void onEvent(LoginEvent event) {
		switch (event.getToWindow()) {
		case LoginActivity.TO_MAIN:
			mTabHost.setCurrentTab(0);
			break;
		default:
			break;
		}
	}

	public void onEvent(MsgEvent event) {
		// getUserInfo is called before userInfo is read. The user-centre dot shows for any unread
		// message or for rent state, so 0 unread with rent state still shows it.
		getUserInfo();
		if (event.getUnread() > 0 || (userInfo != null && userInfo.isRentState())) {
			badge.show();
		} else {
			badge.hide();
		}
	}

	class InnerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkNewVersion();
		}
	}

	private void getCitys() {
		// Fetches city lists for schedule types 1, 2 and 3 as three independent requests; each
		// saves only on result code "0000", so one failing does not block the others.
		new WebAPI().getCitys(1, new ResponseFactory<List<Citys>>(
				new TypeReference<WebResult<List<Citys>>>() {
				}) {
			@Override
			public void parseResponse(WebResult<List<Citys>> response) {
				if ("0000".equals(response.getResultCode())) {
					saveCity(response, 1);
				}
			}
		});
		new WebAPI().getCitys(2, new ResponseFactory<List<Citys>>(
				new TypeReference<WebResult<List<Citys>>>() {
				}) {
			@Override
			public void parseResponse(WebResult<List<Citys>> response) {
				if ("0000".equals(response.getResultCode())) {
					saveCity(response, 2);
				}
			}
		});
		new WebAPI().getCitys(3, new ResponseFactory<List<Citys>>(
				new TypeReference<WebResult<List<Citys>>>() {
				}) {
			@Override
			public void parseResponse(WebResult<List<Citys>> response) {
				if ("0000".equals(response.getResultCode())) {
					saveCity(response, 3);
				}
			}
		});
	}

	private void saveCity(WebResult<List<Citys>> response, int scheduleType) {
		List<Citys> list = response.getObject();
		if (list != null && list.size() > 0) {
			Iterator<Citys> iterator = list.iterator();
			while (iterator.hasNext()) {
				Citys c = iterator.next();
				// The short initial drops ASCII and full-width parentheses and digits, then
				// uppercases the first remaining character, e.g. "bj(2)" gives "B".
				if (!StringUtils.isNullOrEmpty(c.getStartCitySimplePinYin())
						&& c.getStartCitySimplePinYin().length() > 0) {
					c.setStartCityShouPin(c.getStartCitySimplePinYin()
							.replaceAll("\\(|）|（|\\)|[0-9]", "")
							.substring(0, 1).toUpperCase());
				}
				// Removes every 省 and 市 character, e.g. 广东省 becomes 广东.
				if (!StringUtils.isNullOrEmpty(c.getProvince())) {
					c.setProvince(c.getProvince().replaceAll("省", "")
							.replaceAll("市", ""));
				}
				// Tags each city with the request's schedule type before the whole list is added
				// through CitysHelper.
				c.setScheduleType(scheduleType);
			}
			CitysHelper.getInstance().addAll(list);
		}
	}

	/**
	 * 检查新版本并弹出更新提示
	 */
	private void checkNewVersion() {
		// No dialog appears unless the server's version code is above the installed one.
		if (mVersionInfo != null
				&& mVersionInfo.getVersionCode() > ManifestMetaData
						.getVersionCode(getApplicationContext())) {
			StringBuffer sb = new StringBuffer();
			sb.append(String.format(getString(R.string.new_version_info),
					mVersionInfo.getVersionName()));
			sb.append("\n\n");
			sb.append(mVersionInfo.getAlertMsg());
			// If the installed code is below needUpdateVersionCode, the update is forced and
			// dismissing exits the app. Example: installed 5, latest 7, minimum 6 gives the forced
			// dialog; a minimum of 5 gives an optional one.
			if (ManifestMetaData.getVersionCode(getApplicationContext()) < mVersionInfo
					.getNeedUpdateVersionCode()) {
				mUpdateVersionWindow.setData(mVersionInfo.getAlertTitle(),
						sb.toString(), true, mVersionInfo.getUpdateUrl());
				mUpdateVersionWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								ActivityUtils.exit();
							}
						});
			} else {
				mUpdateVersionWindow.setData(mVersionInfo.getAlertTitle(),
						sb.toString(), false, mVersionInfo.getUpdateUrl());
			}
			mUpdateVersionWindow.showPop(view);
		}
	}
}
