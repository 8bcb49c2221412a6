/*
 * Shows a paged, pull-to-refresh list of the signed-in user's bus rental orders, either recent
 * orders or a month-by-month history, chosen by the position argument. onCreate reads the
 * arguments and picks the starting month. onCreateView builds the views and, when the user is
 * logged in and nothing is cached, calls loadData. The pull listener, month buttons, reload click,
 * login event and row buttons each reset or advance pageIndex before calling loadData again.
 * loadData's callback replaces or extends the shared list and hands it to the inner Adapter, which
 * binds each order row and its cancel, pay, delete and detail actions.
 */
package com.norsaro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.BusPayActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.RentCarListDetail;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.BusOrder;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner Handler, listeners and adapter all keep references to the fragment; the annotation
 * only silences the lint warning about the Handler.
 */
@SuppressLint("HandlerLeak")
public class RentCarListFrag extends BaseFrag
		implements View.OnClickListener{

	/**
	 * These are compared with the position argument. RECENT_ORDER hides the month bar and loads
	 * from one month ago; HISTORY_ORDER shows the month bar and loads one whole month at a time.
	 */
	public static final int RECENT_ORDER = 0;
	public static final int HISTORY_ORDER = 1;

	private PullToRefreshListView pullList;
	private ListView listview;
	private LinearLayout layout_container;
	private LinearLayout layout_search;
	private TextView tvPrevMonth;
	private TextView tvCurMonth;
	private TextView tvNextMonth;
	private Adapter mAdapter;

	/**
	 * Copied from the position argument in onCreate; any value other than HISTORY_ORDER takes the
	 * recent-order date range in loadData.
	 */
	private int orderType;
	/**
	 * startdate and enddate are recomputed on each loadData call; for recent orders only startdate
	 * is assigned, so enddate keeps its last value.
	 */
	private String startdate;
	private String enddate;
	private int titleId;
	/**
	 * Year-month string from DateTimeUtil, shown in tvCurMonth and stepped by the month buttons;
	 * it sets the date range only for history orders.
	 */
	private String month;

	/**
	 * pageIndex is 1-based. Each request asks for pageSize rows of that page, and total holds the
	 * server's count of all matching orders, which onPullUpToRefresh uses to stop paging.
	 */
	private final int pageSize = 10;
	private int pageIndex = 1;
	private int total = 0;

	/**
	 * Holds every page loaded so far. It is replaced by a new empty list when page 1 comes back,
	 * and it outlives view recreation, so onCreateView can show it again without a request.
	 */
	private ArrayList<BusOrder> list = new ArrayList<BusOrder>();

	// 结束下拉/上拉刷新状态
	private Handler refreshHandler = new Handler(new Handler.Callback() {
		// Any message ends the refresh spinner and its what value is not read. Returning false
		// lets the Handler's own handleMessage run as well.
		@Override
		public boolean handleMessage(Message msg) {
			pullList.onRefreshComplete();
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netErrorLisenterTag = "RentCarListFrag";

		// getArguments is dereferenced directly, so the fragment must be created with arguments
		// holding position and titleId.
		Bundle bundle = this.getArguments();
		orderType = bundle.getInt("position");
		titleId = bundle.getInt("titleId");
		month = DateTimeUtil.getSysDateYM();

		// The history tab opens on the month before the current one.
		if (orderType == HISTORY_ORDER) {
			month = DateTimeUtil.preMonth(month);
		}
	}

	/**
	 * Requests page pageIndex of the user's orders for the current date range and updates the list
	 * in the callback. Callers set pageIndex first: 1 to start over, or the next page to append.
	 */
	private void loadData() {
		if (orderType == HISTORY_ORDER) {
			startdate = DateTimeUtil.getFirstDay(month);
			enddate = DateTimeUtil.getLastDay(month);
		} else {
			startdate = DateTimeUtil.getLastMonthToday();
		}

		new WebAPI().busOrderList(userInfo.getUserId(), 9, startdate, enddate,
				pageSize, pageIndex, netErrorLisenterTag, new ResponseFactory<List<BusOrder>>(
				new TypeReference<WebResult<List<BusOrder>>>() {
				}) {
			@Override
			public void parseResponse(WebResult<List<BusOrder>> response) {
				// Whatever the result code, the callback first ends the refresh spinner and hides
				// the loading layout.
				if (refreshHandler!=null) {
					refreshHandler.sendEmptyMessage(1);
				}
				if (layout_loading!=null) {
					layout_loading.setVisibility(View.GONE);
				}
				// With result code "0000", page 1 starts a fresh list and later pages are
				// appended. Any other code shows the load-failure view and leaves the list as it
				// was.
				if ("0000".equals(response.getResultCode())) {
					if (pageIndex == 1) {
						list = new ArrayList<BusOrder>();
					}
					if (response.getObject() != null) {
						list.addAll(response.getObject());
					}
					total = response.getTotalCount();
					// An empty result shows a different no-data view per tab, and the history tab
					// also hides btnToDo. The adapter is still reloaded so that rows shown earlier
					// disappear.
					if (list == null || list.size() == 0) {
						if (orderType == RECENT_ORDER) {
							showErrorOrNoData(R.string.query_order_fail2,
									R.string.click_rentcar, R.drawable.tip1);
						} else if (orderType == HISTORY_ORDER) {
							showErrorOrNoData(R.string.query_no_history,
									R.string.click_return, R.drawable.tip1);
							btnToDo.setVisibility(View.GONE);
						}
					}
					mAdapter.reload(list);
				} else {
					showErrorOrNoData(R.string.loaddata_fail,
							R.string.click_reload, R.drawable.tip1);
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// bindLoadView and initView must run before the adapter is set, because listview is only
		// assigned inside initView.
		view = inflater.inflate(R.layout.frag_orderlist, null);
		activity = (BaseActivity) this.getActivity();
		bindLoadView();
		initView();

		mAdapter = new Adapter(activity);
		listview.setAdapter(mAdapter);

		// Without a login no request is made. The month bar is hidden and a login prompt is shown
		// instead; onEvent loads the list after LOGIN_SUCCESS.
		if (!checkLogin()) {
			layout_search.setVisibility(View.GONE);
			showErrorOrNoData(R.string.tips_login_order, R.string.go_login,
					R.drawable.tip1);
		} else {
			// A list kept from an earlier view is shown again directly; only an empty list
			// triggers a request.
			if (list == null || list.size() <= 0) {
				loadData();
			} else {
				layout_loading.setVisibility(View.GONE);
				mAdapter.reload(list);
			}
		}
		return view;
	}

	/**
	 * Finds the views and wires the listeners. The recent tab shows the right header button and
	 * hides the month bar; the history tab shows the left button and the month bar.
	 */
	private void initView() {
		layout_search = (LinearLayout) view.findViewById(R.id.layout_search);
		FrameLayout layout_left = (FrameLayout) view.findViewById(R.id.layout_left);
		FrameLayout layout_right = (FrameLayout) view.findViewById(R.id.layout_right);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(titleId);

		if (orderType == RECENT_ORDER) {
			layout_search.setVisibility(View.GONE);
			layout_right.setVisibility(View.VISIBLE);
		} else {
			layout_right.setVisibility(View.GONE);
			layout_left.setVisibility(View.VISIBLE);
			layout_search.setVisibility(View.VISIBLE);
		}
		layout_container = (LinearLayout) view
				.findViewById(R.id.layout_container);
		tvPrevMonth = (TextView) view.findViewById(R.id.tvPrevMonth);
		tvCurMonth = (TextView) view.findViewById(R.id.tvCurDay);
		tvNextMonth = (TextView) view.findViewById(R.id.tvNextMonth);
		tvCurMonth.setText(month);
		tvPrevMonth.setOnClickListener(this);
		tvNextMonth.setOnClickListener(this);
		layout_left.setOnClickListener(this);
		layout_right.setOnClickListener(this);

		// 上拉下拉
		pullList = (PullToRefreshListView) view.findViewById(R.id.pullList);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		listview = pullList.getRefreshableView();

		pullList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Each time a pull begins, the labels of both ends are set again. The footer's
				// last-updated line fills the total_info format with the server total first and
				// then the number of rows loaded.
				if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
					// 上拉
					refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
							getString(R.string.pullUpToRefresh));
					refreshView.getLoadingLayoutProxy(false, true)
							.setReleaseLabel(getString(R.string.releaseToRefresh));
					refreshView.getLoadingLayoutProxy(false, true)
							.setRefreshingLabel(getString(R.string.loading));

					int currentSize = 0;
					if (list != null) {
						currentSize = list.size();
					}

					refreshView
							.getLoadingLayoutProxy(false, true)
							.setLastUpdatedLabel(
									String.format(
											getString(R.string.total_info),
											total, currentSize));

					// 下拉
					refreshView.getLoadingLayoutProxy(true, false)
							.setPullLabel(getString(R.string.pullDownToRefresh));
					refreshView.getLoadingLayoutProxy(true, false)
							.setReleaseLabel(getString(R.string.releaseToRefresh));
					refreshView.getLoadingLayoutProxy(true, false)
							.setRefreshingLabel(getString(R.string.loading));
				}
			}
		});

		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down always starts again from page 1, so the callback replaces the list
				// rather than appending.
				pageIndex = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Stops when the next page would go past the last one. Example: total 23 and
				// pageSize 10 give ceil(2.3) = 3 pages, so at pageIndex 3 the check is 4 > 3, and
				// a toast is shown and the spinner ended without a request. The double cast keeps
				// the division from truncating. A total of 0 gives 0 pages, so pull-up never
				// loads.
				if (pageIndex + 1 > Math.ceil(total / (double) pageSize)) {
					CommonUtil.showToast(activity, R.string.finish_all);
					refreshHandler.sendEmptyMessage(1);
					return;
				}
				pageIndex++;
				loadData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Either month button changes month, shows it and reloads from page 1. The right header
		// opens MyFragmentActivity with the history title as titleId, and the left header closes
		// the activity.
		switch (v.getId()) {
			case R.id.tvPrevMonth:
				month = DateTimeUtil.preMonth(month);
				tvCurMonth.setText(month);
				pageIndex = 1;
				loadData();
				break;
			case R.id.tvNextMonth:
				// Moving forward is refused once month equals the current month, so the history
				// never passes it. The test is string equality, so month must keep the format
				// getSysDateYM returns.
				if (month.equals(DateTimeUtil.getSysDateYM())) {
					CommonUtil.showToast(activity, "亲,只能查询小于或等于本月的数据哦");
					return;
				}
				pageIndex = 1;
				month = DateTimeUtil.nextMonth(month);
				tvCurMonth.setText(month);
				loadData();
				break;
			case R.id.layout_left:
				activity.finish();
				break;
			case R.id.layout_right:
				Intent it = new Intent(activity, MyFragmentActivity.class);
				it.putExtra("titleId", R.string.title_history_recentcar);
				activity.startActivityWithAnim(it);
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Asks mWebAPI to cancel its pending requests before the base class tears down.
		mWebAPI.cancelAllRequest();
		super.onDestroy();
	}

	@Override
	protected void clickReload() {
		super.clickReload();
		loadData();
	}

	public void onEvent(BaseEvent event) {
		// LOGIN_SUCCESS refreshes the user info and reloads the list from page 1, but only once the view
		// has been created and the activity is set.
		if (event.getFlag() == BaseEvent.LOGIN_SUCCESS) {
			getUserInfo();
			if (activity != null) {
				pageIndex = 1;
				loadData();
			}
		}
	}

	/**
	 * Binds orders to item_rentcar_list rows and reuses rows through ViewHolder. It keeps the list
	 * object passed to reload, so it must be given the new list each time list is replaced.
	 */
	private class Adapter extends BaseAdapter {

		private ArrayList<BusOrder> datas;
		private BaseActivity context;

		public Adapter(BaseActivity context) {
			this.context = context;
		}

		public void reload(ArrayList<BusOrder> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 before the first reload, while datas is still null.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public BusOrder getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in. The ViewHolder is stored
			// as its tag, so later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_rentcar_list, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final BusOrder item = getItem(position);
			holder.tvBecity.setText(item.getStartStationName());
			holder.tvEncity.setText(item.getEndStationName());
			holder.tvStartTime.setText("出发时间: "+item.getStartDate() + " " + item.getStartTime());

			// tvEndTime is hidden first, so a recycled row shows no return time of an earlier
			// order when rentBus is empty or lacks one.
			holder.tvEndTime.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(item.getRentBus())) {
				try {
					JSONObject jsonObject=new JSONObject(item.getRentBus());
					// getString throws JSONException when a key is missing. That exception skips
					// the changes below, so tvEndTime stays hidden.
					if (!StringUtils.isNullOrEmpty(jsonObject.getString("endDate"))&&!StringUtils.isNullOrEmpty(jsonObject.getString("endTime"))) {
						// The last three characters of endTime are dropped, so "10:30:00" is shown
						// as "10:30". A value of three characters or fewer leaves the return time
						// hidden.
						if (jsonObject.getString("endTime").length()>3) {
							holder.tvEndTime.setText("返程时间: "+jsonObject.getString("endDate") + " " + jsonObject.getString("endTime").substring(0,jsonObject.getString("endTime").length()-3));
							holder.tvEndTime.setVisibility(View.VISIBLE);
						}else {
							holder.tvEndTime.setVisibility(View.GONE);
						}

					}else {
						holder.tvEndTime.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			holder.tvTotalPay.setText(StringUtils.doubleTrans(item.getShouldPayMoney()));

			//默认都隐藏
			holder.btnCancel.setVisibility(View.GONE);
			// Every action control is hidden and the state colour reset before the checks below.
			// Without this, a recycled row would keep buttons or colour from the order it showed
			// earlier.
			holder.btnPay.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.GONE);
			holder.imgLine.setVisibility(View.GONE);
			holder.btnDel.setVisibility(View.GONE);
			holder.tvOrderState.setVisibility(View.GONE);
			holder.tvOrderState.setTextColor(Color.parseColor("#333333"));
			// 过期订单的状态
			if (DateTimeUtil.after(DateTimeUtil.getSysDateYMD(), item.getStartDate())) {
				// When DateTimeUtil.after holds for today's date against the order's start date,
				// the divider and delete button are shown. The status switch below can add more
				// controls on top.
				holder.imgLine.setVisibility(View.VISIBLE);
				holder.btnDel.setVisibility(View.VISIBLE);
			}
			//订单状态
			switch (item.getStatus()) {
				// Status 1 shows the divider with the cancel and pay buttons.
				case 1://待支付
					holder.imgLine.setVisibility(View.VISIBLE);
					if (item.getPayLeaveTime()>0) {
						holder.btnCancel.setVisibility(View.VISIBLE);//取消
						holder.btnPay.setVisibility(View.VISIBLE);//支付
					}else {
						holder.btnCancel.setVisibility(View.VISIBLE);//取消
						holder.btnPay.setVisibility(View.VISIBLE);//支付
					}
					break;
				// Statuses 3, 4, 5, 9 and 11 show the server's remark as the state text, with a
				// colour set for each status. Other statuses keep only what the date check set.
				case 3:
					holder.imgLine.setVisibility(View.VISIBLE);
					holder.tvOrderState.setVisibility(View.VISIBLE);
					holder.tvOrderState.setText(item.getRemark());
					holder.tvOrderState.setTextColor(Color.parseColor("#00a1ec"));
					break;
				case 4:
				case 5:
					holder.imgLine.setVisibility(View.VISIBLE);
					holder.tvOrderState.setVisibility(View.VISIBLE);
					holder.tvOrderState.setText(item.getRemark());
					holder.tvOrderState.setTextColor(Color.parseColor("#666666"));
					break;
				case 9:
					holder.imgLine.setVisibility(View.VISIBLE);
					holder.tvOrderState.setVisibility(View.VISIBLE);
					holder.tvOrderState.setText(item.getRemark());
					holder.tvOrderState.setTextColor(Color.parseColor("#f6ad56"));
					break;
				case 11:
					holder.tvOrderState.setVisibility(View.VISIBLE);
					holder.imgLine.setVisibility(View.VISIBLE);
					holder.tvOrderState.setText(item.getRemark());
					holder.tvOrderState.setTextColor(Color.parseColor("#00a1ec"));
					break;
				default:
					break;
			}

			// Listeners are set again on every bind so that they capture this row's item. The
			// cancel request is sent only after the user confirms the dialog.
			holder.btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.showDialog("提示", "亲,您确定要取消订单吗？",
							R.layout.customdialog_ok_cancel,new DialogFrag.DialogCallBackListerner() {
								@Override
								public void doPositiveClick() {
									new WebAPI().cancelBusOrder(
											item.getOrderNo(),new ResponseFactory<BusOrder>(
											new TypeReference<WebResult<BusOrder>>() {}) {
										@Override
										public void parseResponse(WebResult<BusOrder> response) {
											if ("0000".equals(response.getResultCode())) {
												// After a successful cancel the list is reloaded
												// from page 1. On an error the server's message is
												// shown as a toast.
												pageIndex = 1;
												loadData();
											} else {
												CommonUtil.showToast(activity,
														response.getResultMsg());
											}
										}
									});

								}
								@Override
								public void doPositiveClick(String result) {}

								@Override
								public void doNegativeClick() {}
							});
				}
			});

			// Pay opens BusPayActivity with only the order number.
			holder.btnPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent payIntent = new Intent(context,
							BusPayActivity.class);
					payIntent.putExtra("orderNo", item.getOrderNo());
					activity.startActivityWithAnim(payIntent);
				}
			});

			holder.btnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mDialog.showDialog("提示", "亲,您确定要删除订单吗？",
							R.layout.customdialog_ok_cancel,new DialogFrag.DialogCallBackListerner() {
								@Override
								public void doPositiveClick() {
									// Delete sends the order number, the user id and a fixed "1".
									// Success reloads page 1; failure shows the server's message.
									new WebAPI().deleteMyOrder(
											item.getOrderNo(),
											userInfo.getUserId(),
											"1",new ResponseFactory<BusOrder>(
											new TypeReference<WebResult<BusOrder>>() {}) {
										@Override
										public void parseResponse(WebResult<BusOrder> response) {
											if ("0000".equals(response.getResultCode())) {
												pageIndex = 1;
												loadData();
											} else {
												CommonUtil.showToast(activity,
														response.getResultMsg());
											}
										}
									});
								}
								@Override
								public void doPositiveClick(String result) {}
								@Override
								public void doNegativeClick() {}
							});

				}
			});


			// Tapping the row opens RentCarListDetail with the whole BusOrder as an extra, which
			// putExtra accepts only because BusOrder is Serializable or Parcelable.
			holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							RentCarListDetail.class);
					intent.putExtra("BusOrder", item);
					activity.startActivityWithAnim(intent);
				}
			});
			return convertView;
		}

		/**
		 * Looks up each row's child views once, when the row is inflated; getView then reads them
		 * from the tag on every bind.
		 */
		public class ViewHolder {
			public final View root;
			public final TextView tvBecity;
			public final TextView tvEncity;
			public final TextView tvStartTime;
			public final TextView tvEndTime;
			public final TextView tvTotalPay;
			public final ImageView imgLine;
			public final Button btnDel;
			public final Button btnBack;
			public final Button btnCancel;
			public final Button btnPay;
			public final Button btnAppraise;
			public final TextView tvOrderState;
			public final LinearLayout layoutContainer;

			public ViewHolder(View root) {
				tvBecity = (TextView) root.findViewById(R.id.tvBecity);
				tvEncity = (TextView) root.findViewById(R.id.tvEncity);
				tvStartTime = (TextView) root.findViewById(R.id.tvStartTime);
				tvEndTime = (TextView) root.findViewById(R.id.tvEndTime);
				tvTotalPay = (TextView) root.findViewById(R.id.tvTotalPay);
				imgLine = (ImageView) root.findViewById(R.id.imgLine);
				btnDel = (Button) root.findViewById(R.id.btnDel);
				btnBack = (Button) root.findViewById(R.id.btnBack);
				btnCancel = (Button) root.findViewById(R.id.btnCancel);
				btnPay = (Button) root.findViewById(R.id.btnPay);
				btnAppraise = (Button) root.findViewById(R.id.btnAppraise);
				tvOrderState = (TextView) root.findViewById(R.id.tvOrderState);
				layoutContainer = (LinearLayout) root.findViewById(R.id.layout_Container);
				this.root = root;
			}
		}
	}
}
