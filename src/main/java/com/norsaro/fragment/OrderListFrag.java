/*
 * Shows the signed-in user's orders in a pull-to-refresh list, either in recent mode or for one
 * chosen past month. onCreate picks the mode from the "position" argument and sets the starting
 * month. onCreateView builds the views and calls loadData, unless the user is not logged in or the
 * list already holds rows. loadData asks the server for one page of pageSize orders; its callback
 * replaces or extends the shared list, stores total, hands the list to the adapter and ends the
 * pull animation through refreshHandler. Pulling down, the month buttons, a successful cancel or
 * delete and some EventBus events reset pageIndex to 1 first, while pulling up moves to the next
 * page until total is reached.
 */
package com.norsaro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.BusOrderDetailsActivity;
import com.norsaro.activity.BusPayActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.OrderDetailsActivity;
import com.norsaro.activity.PayActivity;
import com.norsaro.event.BaseEvent;
import com.norsaro.fragment.DialogFrag.DialogCallBackListerner;
import com.norsaro.model.OrderEntity;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.popwindow.BarCodePopWindow;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的订单 历史订单
 *
 */
@SuppressLint("HandlerLeak")
public class OrderListFrag extends BaseFrag implements android.view.View.OnClickListener{
	// 操作类型 0、最近购票，1、历史订单
	private int orderType;// 最近购票 历史订单
	/**
	 * Matched against the "position" argument. A value other than 0 or 1 gets the history layout
	 * in initView but the recent date range in loadData.
	 */
	public static final int RECENT_ORDER = 0;
	public static final int HISTORY_ORDER = 1;
	/**
	 * Year-month string from DateTimeUtil, shown in tvCurMonth; in history mode loadData turns it
	 * into startdate and enddate.
	 */
	private String month;// 时间

	// 开始时间
	private String startdate;

	// 结束时间
	private String enddate;

	private LinearLayout layout_search, layout_container;
	private TextView tvCurMonth, tvPrevMonth, tvNextMonth;

	private PullToRefreshListView pullList;
	private ListView listview;
	private Adapter mAdapter;

	/**
	 * pageIndex counts from 1. total is the server's total count from the last successful reply,
	 * and pull-up compares it with pageSize to decide whether another page exists.
	 */
	private static final int pageSize = 10;
	private StringRequest mStringRequest;
	private int pageIndex = 1, total = 0;

	/**
	 * Replaced on page 1 and appended to on later pages; after reload the adapter holds this same
	 * reference.
	 */
	private ArrayList<OrderEntity> list = new ArrayList<OrderEntity>();
	/**
	 * The position goes into the arguments, so it survives the fragment being recreated; onCreate
	 * reads it back as orderType.
	 */
	public static OrderListFrag newInstance(int position) {

		OrderListFrag f = new OrderListFrag();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netErrorLisenterTag = "OrderListFrag";
		orderType = getArguments().getInt("position");
		// Recent mode starts at the current month; history mode starts one month earlier.
		month = DateTimeUtil.getSysDateYM();
		if (orderType == HISTORY_ORDER) {
			month = DateTimeUtil.preMonth(month);
		}
	}

	/**
	 * History mode queries the first to last day of month. Recent mode sets only startdate, from
	 * getLastMonthToday, and enddate keeps whatever value it already had.
	 */
	private void loadData() {
		if (orderType == HISTORY_ORDER) {
			startdate = DateTimeUtil.getFirstDay(month);
			enddate = DateTimeUtil.getLastDay(month);
		} else {
			startdate = DateTimeUtil.getLastMonthToday();
		}
		// A request still running for the earlier page index is cancelled, so its late reply is
		// not taken for this one.
		if (mStringRequest != null) {
			mStringRequest.cancel();
		}
		// The request is kept in mStringRequest so that the next loadData or onDestroy can cancel
		// it.
		mStringRequest = new WebAPI().myOrder(userInfo.getUserId(), startdate, enddate, pageIndex, pageSize, netErrorLisenterTag,
				new ResponseFactory<List<OrderEntity>>(new TypeReference<WebResult<List<OrderEntity>>>() {
				}) {

					@Override
					public void parseResponse(WebResult<List<OrderEntity>> reponse) {
						// Sent on every reply, success or failure, so the pull-to-refresh header
						// or footer stops spinning.
						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(1);
						}
						if (layout_loading != null) {
							layout_loading.setVisibility(View.GONE);
						}
						// "0000" marks success. Starting a fresh list on page 1 keeps a pull-down
						// refresh from duplicating rows; later pages append, so with total 23
						// pages 1 to 3 give 10 + 10 + 3 rows.
						if ("0000".equals(reponse.getResultCode())) {
							if (pageIndex == 1) {
								list = new ArrayList<OrderEntity>();
							}
							if (reponse.getObject() != null) {
								list.addAll(reponse.getObject());
							}
							total = reponse.getTotalCount();

							// A successful but empty reply shows a no-data tip chosen by mode; in
							// history mode btnToDo is also hidden.
							if (list == null || list.size() == 0) {
								if (orderType == RECENT_ORDER) {
									showErrorOrNoData(R.string.query_order_fail, R.string.click_buy_ticket, R.drawable.tip1);
								} else if (orderType == HISTORY_ORDER) {
									showErrorOrNoData(R.string.query_no_history, R.string.click_return, R.drawable.tip1);
									btnToDo.setVisibility(View.GONE);
								}
							}
							if (mAdapter != null) {
								mAdapter.reload(list);
							}
						} else {
							// On a failure code the list and total stay as they were, and the
							// error tip offers a reload through clickReload.
							showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
						}
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_orderlist, null);
		activity = (BaseActivity) getActivity();
		bindLoadView();
		initView();
		mAdapter = new Adapter(activity);
		listview.setAdapter(mAdapter);
		// Without a login no request is made: the month bar is hidden and a login tip is shown
		// instead.
		if (!checkLogin()) {
			layout_search.setVisibility(View.GONE);
			showErrorOrNoData(R.string.tips_login_order, R.string.go_login, R.drawable.tip1);
		} else {
			// If the fragment instance already holds rows, for example when only its view is
			// rebuilt, they are shown again without a new request.
			if (list != null && list.size() > 0) {
				layout_loading.setVisibility(View.GONE);
				mAdapter.reload(list);
			} else {
				loadData();
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts a REFRESH_ORDER event each time this fragment resumes.
		EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRESH_ORDER));
	}

	/**
	 * Recent mode shows the right button, which opens history, and hides the month bar; history
	 * mode shows the back button and the month bar.
	 */
	private void initView() {
		layout_search = (LinearLayout) view.findViewById(R.id.layout_search);
		FrameLayout layout_left = (FrameLayout) view.findViewById(R.id.layout_left);
		FrameLayout layout_right = (FrameLayout) view.findViewById(R.id.layout_right);
		if (orderType == RECENT_ORDER) {
			((TextView) view.findViewById(R.id.tvTitle)).setText("我的订单");
			layout_search.setVisibility(View.GONE);
			layout_left.setVisibility(View.GONE);
			layout_right.setVisibility(View.VISIBLE);
		} else {
			layout_right.setVisibility(View.GONE);
			layout_left.setVisibility(View.VISIBLE);
			layout_search.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tvTitle)).setText("历史订单");
		}

		layout_container = (LinearLayout) view.findViewById(R.id.layout_container);
		tvPrevMonth = (TextView) view.findViewById(R.id.tvPrevMonth);
		tvCurMonth = (TextView) view.findViewById(R.id.tvCurDay);
		tvNextMonth = (TextView) view.findViewById(R.id.tvNextMonth);

		tvCurMonth.setText(month);

		tvPrevMonth.setOnClickListener(this);
		tvNextMonth.setOnClickListener(this);
		layout_left.setOnClickListener(this);
		layout_right.setOnClickListener(this);

		// 刷新，加载更多的列表
		pullList = (PullToRefreshListView) view.findViewById(R.id.pullList);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		pullList.setMode(Mode.BOTH);

		listview = pullList.getRefreshableView();
		pullList.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				// The footer's last-updated label shows total and loaded counts through
				// total_info; with 23 orders and 10 loaded it gets 23 and 10.
				if (state.equals(State.PULL_TO_REFRESH)) {
					refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullUpToRefresh));
					refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.releaseToRefresh));
					refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));

					int curSize = 0;
					if (list != null) {
						curSize = list.size();
					}
					refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
							String.format(getString(R.string.total_info), total, curSize));

					refreshView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pullDownToRefresh));
					refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.releaseToRefresh));
					refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.loading));
				}
			}
		});

		pullList.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page count is ceil(total / pageSize). The double cast matters: with total
				// 23, ceil(2.3) is 3, while integer division would give 2 and hide the last 3
				// orders. At pageIndex 3 the check 4 > 3 stops paging, and with total 0 every
				// pull-up stops.
				if (pageIndex + 1 > Math.ceil(total / (double) pageSize)) {
					CommonUtil.showToast(activity, R.string.finish_all);
					// No request is made on this path, so the animation has to be ended here.
					refreshHandler.sendEmptyMessage(1);
				} else {
					pageIndex++;
					loadData();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The month buttons reset to page 1 before loading, because the stored list and total
		// belong to the previous month.
		switch (v.getId()) {
		case R.id.tvPrevMonth:
			month = DateTimeUtil.preMonth(month);
			tvCurMonth.setText(month);
			pageIndex = 1;
			loadData();
			break;
		case R.id.tvNextMonth:
			// Going forward is blocked at the current month; the check compares strings, so it
			// depends on getSysDateYM and nextMonth using the same format. Going back has no
			// limit.
			if (month.equals(DateTimeUtil.getSysDateYM())) {
				CommonUtil.showToast(activity, "亲,只能查询小于或等于本月的数据哦");
			} else {
				pageIndex = 1;
				month = DateTimeUtil.nextMonth(month);
				tvCurMonth.setText(month);
				loadData();
			}
			break;
		case R.id.layout_left:
			// layout_left is visible only in history mode, where it closes the host activity.
			activity.finish();
			break;
		case R.id.layout_right:
			// Opens the history screen in MyFragmentActivity, with the title id passed as an
			// extra.
			Intent i = new Intent(activity, MyFragmentActivity.class);
			i.putExtra("titleId", R.string.title_history_order);
			activity.startActivityWithAnim(i);
			break;
		}
	}

	/**
	 * Cancelling the request keeps Volley from delivering its reply after the fragment is gone,
	 * and removing message 1 drops any pending animation stop.
	 */
	public void onDestroy() {
		if (mStringRequest != null) {
			mStringRequest.cancel();
		}
		if (refreshHandler != null) {
			refreshHandler.removeMessages(1);
		}
		super.onDestroy();
	};

	@Override
	protected void clickReload() {
		super.clickReload();
		loadData();
	}

	/**
	 * Every message ends the refresh animation, whatever its what; returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	private Handler refreshHandler = new Handler(new Callback() {

		public boolean handleMessage(Message msg) {
			if (pullList != null) {
				pullList.onRefreshComplete();
			}
			return false;
		}
	});

	/**
	 * Shows whatever list reload last passed in; getCount returns 0 until the first reload.
	 */
	private class Adapter extends BaseAdapter {

		private ArrayList<OrderEntity> datas;
		private BaseActivity context;

		public Adapter(BaseActivity context) {
			super();
			this.context = context;
		}

		public void reload(ArrayList<OrderEntity> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		public OrderEntity getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder, so every optional widget is hidden first and shown
		 * again per order. Without that, a reused row would keep the buttons or barcode icon of
		 * the order it showed before. Listeners are set again on each bind and capture this row's
		 * final item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final OrderEntity item = getItem(position);
			holder.tvOrderNo.setText(item.getOrderNo());
			holder.tvBecity.setText(item.getStartStationName());
			// Type "0" shows only the end station; other types append the end city in brackets, as
			// in "Station[City]".
			if ("0".equals(item.getOrderType())) {
				holder.tvEncity.setText(item.getEndStationName());
			} else {
				holder.tvEncity.setText(item.getEndStationName() + "[" + item.getEndCityName() + "]");
			}
			holder.tvStartTime.setText(item.getStartDate() + " " + item.getStartTime());
			holder.tvTotalPay.setText(item.getTotalPrice());
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnPay.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.GONE);
			holder.imgBarCode.setVisibility(View.GONE);
			holder.imgLine.setVisibility(View.GONE);
			holder.btnDel.setVisibility(View.GONE);

			holder.tvOrderState.setText(item.getReason());
			// When both codes are present, the bar code block below runs last, so its icon and
			// listener replace the ticket code ones. showPop gets true for a ticket code and false
			// for a bar code.
			if (!StringUtils.isNullOrEmpty(item.getTicketCode())) {
				holder.imgBarCode.setVisibility(View.VISIBLE);
				holder.imgBarCode.setImageResource(R.drawable.ic_barcode);
				holder.imgBarCode.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						BarCodePopWindow mBarCodePopWindow = new BarCodePopWindow(context);
						mBarCodePopWindow.showPop(layout_container, item.getTicketCode(), true);
					}
				});

			}

			if (!StringUtils.isNullOrEmpty(item.getBarCode())) {
				holder.imgBarCode.setVisibility(View.VISIBLE);
				holder.imgBarCode.setImageResource(R.drawable.ic_1dcord);
				holder.imgBarCode.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						BarCodePopWindow mBarCodePopWindow = new BarCodePopWindow(context);
						mBarCodePopWindow.showPop(layout_container, item.getBarCode(), false);
					}
				});

			}

			// 过期后显示
			if (DateTimeUtil.after(DateTimeUtil.getSysDateYMD(), item.getStartDate())) {
				// When DateTimeUtil.after(today, start date) holds, the row shows the divider and
				// the delete button; this is the only place btnDel becomes visible.
				holder.imgLine.setVisibility(View.VISIBLE);
				holder.btnDel.setVisibility(View.VISIBLE);
			}
			// 按订单状态设置按钮和状态文字颜色
			switch (item.getStatus()) {
			// Status 1 shows the divider and both the cancel and pay buttons, with the state text
			// in red.
			case 1:
				// 取消按钮可用，继续支付按钮可用
				holder.imgLine.setVisibility(View.VISIBLE);
				holder.tvOrderState.setTextColor(Color.parseColor("#ff5d48"));
				if (item.getPayLeaveTime() > 0) {
					holder.btnCancel.setVisibility(View.VISIBLE);
					holder.btnPay.setVisibility(View.VISIBLE);
				} else {
					holder.btnCancel.setVisibility(View.VISIBLE);
					holder.btnPay.setVisibility(View.VISIBLE);
				}

				break;
			case 2:
			case 7:
				holder.tvOrderState.setTextColor(Color.parseColor("#23c52e"));
				break;
			case 3:
				holder.tvOrderState.setTextColor(Color.parseColor("#00a1ec"));
				break;
			case 9:
				holder.tvOrderState.setTextColor(Color.parseColor("#f6ad56"));
				break;
			case 4:
			case 5:
				holder.tvOrderState.setTextColor(Color.parseColor("#666666"));
				break;
			case 11:
				holder.tvOrderState.setTextColor(Color.parseColor("#00a1ec"));
				break;
			}
			// 取消
			holder.btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cancel request is sent only from the dialog's positive button; the
					// negative button and the string callback do nothing.
					mDialog.showDialog("提示", "亲,您确定要取消订单吗？", R.layout.customdialog_ok_cancel, new DialogCallBackListerner() {

						@Override
						public void doPositiveClick() {
							// An order type of "0" cancels by order id and number. Other types
							// call the bus cancel API with the order number only. On success the
							// list reloads from page 1.
							if ("0".equals(item.getOrderType())) {
								new WebAPI().cancelOrder(item.getOrderId(), item.getOrderNo(),
										new ResponseFactory<OrderEntity>(new TypeReference<WebResult<OrderEntity>>() {
										}) {

											@Override
											public void parseResponse(WebResult<OrderEntity> reponse) {
												if ("0000".equals(reponse.getResultCode())) {
													pageIndex = 1;
													loadData();
												} else {
													CommonUtil.showToast(activity, reponse.getResultMsg());
												}
											}
										});
							} else {
								new WebAPI().cancelBusOrder(item.getOrderNo(), new ResponseFactory<OrderEntity>(
										new TypeReference<WebResult<OrderEntity>>() {
										}) {

									@Override
									public void parseResponse(WebResult<OrderEntity> reponse) {
										if ("0000".equals(reponse.getResultCode())) {
											pageIndex = 1;
											loadData();
										} else {
											CommonUtil.showToast(activity, reponse.getResultMsg());
										}
									}
								});
							}
						}

						@Override
						public void doNegativeClick() {

						}

						@Override
						public void doPositiveClick(String str) {

						}
					});
				}
			});
			// 支付
			holder.btnPay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type "0" opens PayActivity with orderId and scheduleCode; other types open
					// BusPayActivity with only orderNo.
					if ("0".equals(item.getOrderType())) {
						Intent i = new Intent(activity, PayActivity.class);
						i.putExtra("orderId", item.getOrderId());
						i.putExtra("scheduleCode", item.getScheduleCode());
						activity.startActivityWithAnim(i);
					} else {
						Intent i = new Intent(context, BusPayActivity.class);
						i.putExtra("orderNo", item.getOrderNo());
						activity.startActivityWithAnim(i);
					}
				}
			});

			// 删除
			holder.btnDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.showDialog("提示", "亲,您确定要删除订单吗？", R.layout.customdialog_ok_cancel, new DialogCallBackListerner() {

						@Override
						public void doPositiveClick() {
							// The delete call sends the order number, the current user id and the
							// order type; on failure the server's message is shown as a toast.
							new WebAPI().deleteMyOrder(item.getOrderNo(), userInfo.getUserId(), item.getOrderType(),
									new ResponseFactory<OrderEntity>(new TypeReference<WebResult<OrderEntity>>() {
									}) {

										@Override
										public void parseResponse(WebResult<OrderEntity> reponse) {
											if ("0000".equals(reponse.getResultCode())) {
												// After a delete succeeds, the list reloads from page 1.
												pageIndex = 1;
												loadData();
												CommonUtil.showToast(activity, "删除成功");
											} else {
												CommonUtil.showToast(activity, reponse.getResultMsg());
											}
										}
									});

						}

						@Override
						public void doNegativeClick() {

						}

						@Override
						public void doPositiveClick(String str) {

						}
					});
				}
			});
			// Tapping the row opens details: type "0" goes to OrderDetailsActivity with the id and
			// both codes, and other types go to BusOrderDetailsActivity with schedule code, order
			// number and the order's user id.
			holder.layoutContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("0".equals(item.getOrderType())) {
						Intent intent = new Intent(activity, OrderDetailsActivity.class);
						intent.putExtra("orderId", item.getOrderId());
						intent.putExtra("barCode", item.getBarCode());
						intent.putExtra("ticketCode", item.getTicketCode());
						activity.startActivityWithAnim(intent);
					} else {
						Intent intent = new Intent(context, BusOrderDetailsActivity.class);
						intent.putExtra("scheduleCode", item.getScheduleCode());
						intent.putExtra("orderNo", item.getOrderNo());
						intent.putExtra("userId", item.getUserId());
						activity.startActivityWithAnim(intent);
					}
				}
			});

			return convertView;
		}

		/**
		 * Looks up each child view once, when a row is inflated, so that getView can reuse them.
		 */
		public class ViewHolder {

			public final TextView tvOrderNo, tvOrderState, tvStartTime, tvTotalPay, tvBecity, tvEncity;
			public final View root;
			public final ImageView imgBarCode, imgLine;
			public final Button btnCancel, btnPay, btnDel, btnBack, btnAppraise;
			public final LinearLayout layoutContainer;

			public ViewHolder(View root) {
				tvOrderNo = (TextView) root.findViewById(R.id.tvOrderNo);
				tvOrderState = (TextView) root.findViewById(R.id.tvOrderState);
				tvBecity = (TextView) root.findViewById(R.id.tvBecity);
				tvTotalPay = (TextView) root.findViewById(R.id.tvTotalPay);
				tvEncity = (TextView) root.findViewById(R.id.tvEncity);
				tvStartTime = (TextView) root.findViewById(R.id.tvStartTime);
				imgBarCode = (ImageView) root.findViewById(R.id.imgBarCode);
				imgLine = (ImageView) root.findViewById(R.id.imgLine);
				btnDel = (Button) root.findViewById(R.id.btnDel);
				btnBack = (Button) root.findViewById(R.id.btnBack);
				btnCancel = (Button) root.findViewById(R.id.btnCancel);
				btnPay = (Button) root.findViewById(R.id.btnPay);
				btnAppraise = (Button) root.findViewById(R.id.btnAppraise);
				layoutContainer = (LinearLayout) root.findViewById(R.id.layout_Container);
				this.root = root;
			}
		}

	}
	
	/**
	 * On REFRSH_ORDER, CREATE_ORDER_SUCCESS or LOGIN_SUCCESS the user info is read again. The list reloads from page 1, only
	 * when an activity is attached, that is, once onCreateView has run.
	 */
	public void onEvent(BaseEvent event) {
		if (BaseEvent.REFRSH_ORDER == event.getFlag() ||
				BaseEvent.CREATE_ORDER_SUCCESS == event.getFlag() || event.getFlag() == BaseEvent.LOGIN_SUCCESS) {
			// This runs before loadData because loadData sends userInfo's user id, which can
			// change after LOGIN_SUCCESS.
			getUserInfo();
			if (activity != null) {
				pageIndex = 1;
				loadData();
			}
		}
	}
}
