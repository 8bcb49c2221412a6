/*
 * Shows a bus order awaiting payment and takes the user through paying it with one of several
 * payment SDKs. The order is fetched by the number passed in the intent. On success its details
 * and a pay-time countdown are shown, and if the amount due is above zero the server's list of
 * payment channels is loaded into a single-choice list. The pay button sends the selected channel
 * to its own request method. Results come back by three routes: the Alipay worker thread and a
 * failed WeChat send post to InnerHandler, WeChat and QQ post a PayResultEvent through EventBus,
 * and UnionPay returns through onActivityResult. Every success path posts REFRSH_ORDER, opens
 * BusOrderDetailsActivity with Pay_Status 1 and finishes. mOrderInfo is set only when the detail
 * query succeeds, and the status flags are indexed in step with list.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.PayResultEvent;
import com.norsaro.fragment.DialogFrag;
import com.norsaro.model.BusOrder;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.Payment;
import com.norsaro.model.WXproductArgs;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.pay.Result;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.Log;
import com.norsaro.utils.ManifestMetaData;
import com.norsaro.utils.MyDataSetObserver;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tenpay.paybyqq.Tenpay;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BusPayActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView tvTime_remaining;
	private TextView tvOrderNo;
	private TextView tvBecity;
	private TextView tvEncity;
	private TextView tvTotal;
	private TextView tvDay;
	private TextView tvTicketCount;
	private TextView tvTotalPrice;
	private Button btnPay;
	private ListView listview;
	private ScrollView scv_Container;
	private Adapter mAdapter;
	/**
	 * Payment channels in display order after filtering and sorting; index i here is row i of the
	 * adapter and flag status[i].
	 */
	private ArrayList<Payment> list = new ArrayList<Payment>();
	/**
	 * One selection flag per entry in list, rebuilt on each successful channel load with only
	 * index 0 set. It stays null until then, and onClick does nothing for a positive amount while
	 * it is null.
	 */
	private Boolean[] status;
	String orderNo;// 初始订单号码
	BusOrder mOrderInfo;// 订单详情
	String mTokenId; // qq支付返回的tokenid

	/**
	 * Set by getUnionInfo from the server's result message, and read again in onActivityResult for
	 * the analytics record.
	 */
	String tn;// 银联交易流水号

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_pay);
		netErrorLisenterTag = BusPayActivity.class.getSimpleName();
		dialogTag = BusPayActivity.class.getSimpleName();
		// Created before any request can finish, so the Alipay worker thread and the WeChat send
		// thread always have a handler to post to.
		mHandler = new InnerHandler(this);
		orderNo = getIntent().getStringExtra("orderNo");
		bindTitleViews();
		bindLoadingViews();
		mTvTitle.setText(R.string.modes_of_payment);
		mTvRight.setVisibility(View.GONE);
		bindViews();
		// Asynchronous; initData runs only on a successful response, so the detail views stay
		// empty and mOrderInfo stays null until then.
		getOrderDetails();
		getUserInfo();
		// msgApi is registered here and again on the worker thread in sendPayReq, with the same
		// app id both times.
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		msgApi.registerApp("YOUR_WX_APP_ID");
	}

	private void bindViews() {
		scv_Container = (ScrollView) findViewById(R.id.scv_Container);
		tvTime_remaining = (TextView) findViewById(R.id.tvTime_remaining);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tvBecity = (TextView) findViewById(R.id.tvBecity);
		tvEncity = (TextView) findViewById(R.id.tvEncity);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvDay = (TextView) findViewById(R.id.tvDay);
		tvTicketCount = (TextView) findViewById(R.id.tvTicketCount);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		btnPay = (Button) findViewById(R.id.btnPay);
		listview = (ListView) findViewById(R.id.lvUp);
		mAdapter = new Adapter(this);
		mAdapter.registerDataSetObserver(new MyDataSetObserver(listview,
				scv_Container));
		listview.setAdapter(mAdapter);
		listview.setVerticalScrollBarEnabled(false);
		// Consuming ACTION_MOVE keeps the list from scrolling on drags, while returning false for
		// other actions still lets taps reach the rows.
		listview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					return true;
				}
				return false;
			}
		});
		btnPay.setOnClickListener(this);
	}

	/**
	 * 初始化赋值
	 */
	private void initData() {
		// Precondition: mOrderInfo is non-null, which getOrderDetails guarantees before calling
		// this.
		tvOrderNo.setText(String.format(getString(R.string.order_no),
				mOrderInfo.getOrderNo()));
		tvBecity.setText(mOrderInfo.getStartStationName());
		tvTotal.setText(StringUtils.doubleTrans(mOrderInfo
				.getShouldPayMoney()));
		tvEncity.setText(mOrderInfo.getEndStationName());
		// 格式：2015-01-14 或者 01-14
		String startdate = mOrderInfo.getStartDate().replaceAll(
				"[0-9]{4}-", "")
				+ " "
				+ DateTimeUtil.getWeekStr(mOrderInfo.getStartDate());
		tvDay.setText(startdate);
		setTotalStyle();

		// getPayLeaveTime is in seconds, so it is multiplied by 1000; a value of 900 gives a
		// 900000 ms countdown that ticks once per second. Zero or less hides the label and leaves
		// the pay button enabled.
		if (mOrderInfo.getPayLeaveTime() > 0) { // 大于0 则列倒计时
			time = new TimeCount(mOrderInfo.getPayLeaveTime() * 1000, 1000);
			time.start();
		} else {
			tvTime_remaining.setVisibility(View.GONE);
		}
		// 如果金额大于零
		if (Double.parseDouble(mOrderInfo.getShouldPayMoney()) > 0) {
			getPaymentList();
		}

	}

	/**
	 * 查询订单详情
	 */
	private void getOrderDetails() {
		// Success requires result code "0000" and a non-null object. Anything else shows the error
		// view, whose reload action calls this method again through clickReload.
		mWebAPI.busOrderDetail(orderNo, netErrorLisenterTag,
				new ResponseFactory<BusOrder>(
						new TypeReference<WebResult<BusOrder>>() {
						}) {

					@Override
					public void parseResponse(WebResult<BusOrder> response) {
					
						if ("0000".equals(response.getResultCode())
								&& response.getObject() != null) {
							layout_loading.setVisibility(View.GONE);
							mOrderInfo = response.getObject();
							initData();

						} else {
							showErrorOrNoData(R.string.loaddata_fail,
									R.string.click_reload, R.drawable.tip1);
						}
					}
				});
	}

	@Override
	protected void clickReload() {
		getOrderDetails();
	}

	private void setTotalStyle() {
		tvTotalPrice.setText(StringUtils.doubleTrans(mOrderInfo
				.getShouldPayMoney()));
		tvTicketCount.setText("(共" + mOrderInfo.getCount() + "人)");
	}

	/** 获得支付方式 **/
	private void getPaymentList() {
		// Sends the app's version code and uses a fresh WebAPI without a tag, unlike the calls
		// made through mWebAPI.
		new WebAPI().getPayment(ManifestMetaData
				.getVersionCode(getApplicationContext()),
				new ResponseFactory<List<Payment>>(
						new TypeReference<WebResult<List<Payment>>>() {
						}) {

					@Override
					public void parseResponse(WebResult<List<Payment>> response) {
						if ("0000".equals(response.getResultCode())) {
							// A new list is built on each success, so the adapter receives a new
							// reference. A null object yields an empty list with zero flags.
							list = new ArrayList<Payment>();
							if (response.getObject() != null) {
								list.addAll(response.getObject());
							}
							// 去掉微信支付
							Iterator<Payment> it = list.iterator();
							// Removes the first WXPay entry only, because of the break; any later
							// duplicate stays in the list.
							while (it.hasNext()) {
								Payment p = it.next();
								if (WXPAY.equals(p.getPayKey())) {
									it.remove();
									break;
								}
							}
							// 每次刷新都要对status重新赋初值
							status = new Boolean[list.size()];
							for (int i = 0; i < status.length; i++) {
								if (i == 0) {
									status[i] = true;
								} else {
									status[i] = false;
								}
							}
							// Sorting uses Payment's natural ordering, which Collections.sort
							// requires Payment to provide.
							Collections.sort(list);
							mAdapter.reload(list);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:// 回退事件
			confirmExsit();
			break;
		case R.id.btnPay: // 支付
			// Walks status to the first true flag, dispatches that channel's request, and stops at
			// the break.
			if (Double.parseDouble(mOrderInfo.getShouldPayMoney()) > 0) {
				if (status != null) {
					for (int i = 0; i < status.length; i++) {
						if (status[i]) {
							// list.get(i) matches status[i] because both follow the order produced
							// in getPaymentList.
							Payment p = list.get(i);
							if (p.getPayKey().equals(ALIPAY)) {
								
								// Alipay does not open the loading window. The other channels call
								// showWindow first, which is why each of their failure paths calls
								// closeWindow.
								getAliPayInfo();
							} else if (p.getPayKey().equals(WXPAY)) {
								// 微信
								showWindow();
								getWXPayInfo();
							} else if (p.getPayKey().equals(UPPAY)) {
								// 银联支付
								showWindow();
								getUnionInfo();
							} else if (p.getPayKey().equals(QPAY)) {
								// QQ支付
								showWindow();
								getQQPayInfo();
							} else {
								CommonUtil
										.showToast(
												this,
												"您的版本太旧了,不支持此种支付方式,请更新到最新版");
							}
							break;
						}
					}
				}
			} else { // 说明不需要支付了
				// An amount of zero or less completes the order on the server without a payment
				// SDK.
				toNoPay();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 订单不需要支付时完成订单
	 */
	private void toNoPay() {
		// Uses mWebAPI with dialogTag. On "0000" it follows the same refresh, open-details and
		// finish sequence as a paid order; otherwise it shows the server's message.
		mWebAPI.toNoPay(mOrderInfo.getOrderNo(), dialogTag,
				new ResponseFactory<OrderInfo>(
						new TypeReference<WebResult<OrderInfo>>() {
						}) {

					@Override
					public void parseResponse(WebResult<OrderInfo> response) {
						if ("0000".equals(response.getResultCode())) {

							EventBus.getDefault().post(
									new BaseEvent(BaseEvent.REFRSH_ORDER));
							Intent intent = new Intent(BusPayActivity.this,
									BusOrderDetailsActivity.class);
							intent.putExtra("Pay_Status", 1);
							intent.putExtra("orderNo", mOrderInfo.getOrderNo());
							startActivityWithAnim(intent);
							finish();

						} else {
							CommonUtil.showToast(getApplicationContext(),
									response.getResultMsg());
						}

					}
				});
	}

	/** 支付宝支付需要获得支付信息 **/
	private void getAliPayInfo() {
		// On "0000" with a non-empty order string, payment runs on a new thread because
		// PayTask.pay blocks. A "0000" response with an empty string does nothing visible.
		new WebAPI().getAlipay(mOrderInfo.getOrderNo(),
				new ResponseFactory<String>(
						new TypeReference<WebResult<String>>() {
						}) {

					@Override
					public void parseResponse(WebResult<String> response) {
						if ("0000".equals(response.getResultCode())) {
							final String orderInfo = response.getObject();
							if (!StringUtils.isNullOrEmpty(orderInfo)) {
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										String result = "";
										// 构造PayTask 对象
										PayTask alipay = new PayTask(
												BusPayActivity.this);
										// 调用支付接口
										if (alipay != null
												&& !StringUtils
														.isNullOrEmpty(orderInfo)) {
											try {
												// Any exception is swallowed, leaving result as the
												// empty string; a message is still sent, so the
												// handler always receives something.
												result = alipay.pay(orderInfo);
											} catch (Exception e) {
											}
										}

										Message msg = new Message();
										// what 1 matches the Alipay branch of
										// InnerHandler.handleMessage.
										msg.what = 1;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};

								// 在子线程中调用支付
								Thread payThread = new Thread(payRunnable);
								payThread.start();
								// The analytics event is logged when the thread starts, before any
								// outcome is known.
								MobclickAgent.onEvent(BusPayActivity.this,
										"callAlixPay");

							}
						} else {
							CommonUtil.showToast(getApplicationContext(),
									response.getResultMsg());
						}
					}
				});
	}

	/**
	 * 获得银联交易流水号并进入银联支付页面
	 * 
	 */
	private void getUnionInfo() {
		HashMap<String, String> params = new HashMap<String, String>();

		// Strips '-', ':' and spaces, so "yyyy-MM-dd HH:mm:ss" becomes "yyyyMMddHHmmss".
		String orderTime = mOrderInfo.getMakeDate()
				.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
		params.put("orderNo", mOrderInfo.getOrderNo());
		params.put("orderTime", orderTime);
		params.put("orderDescription", mOrderInfo.getStartStationName() + "到"
				+ mOrderInfo.getEndStationName());
		new WebAPI().getUnionMessageNew(params,
				new ResponseFactory<Void>(
						new TypeReference<WebResult<Void>>() {
						}) {

					@Override
					public void parseResponse(WebResult<Void> response) {
						if ("0000".equals(response.getResultCode())) {
							// The response body type is Void, so the serial number is carried in
							// the result message.
							tn = response.getResultMsg();

							if (!StringUtils.isNullOrEmpty(tn)) {
								try {
									// Launches the UnionPay payment screen with tn; its outcome
									// comes back through onActivityResult.
									UPPayAssistEx.startPayByJAR(
											BusPayActivity.this,
											com.unionpay.uppay.PayActivity.class, null, null, tn,
											"00");
								} catch (Exception ex) {
									// 出现异常则打印错误
									ex.printStackTrace();
									closeWindow();
									CommonUtil.showToast(getApplicationContext(),
											"银联支付启动失败！");
								}
								MobclickAgent.onEvent(BusPayActivity.this,
										"callUPPay");

							} else {
								closeWindow();
								CommonUtil.showToast(getApplicationContext(),
										"获取银联信息失败！");
							}

						} else {
							closeWindow();
							// Falls back to a fixed text when the server sends no message.
							if (StringUtils.isNullOrEmpty(response
									.getResultMsg())) {
								CommonUtil.showToast(getApplicationContext(),
										"获取银联信息失败！");
							} else {
								CommonUtil.showToast(getApplicationContext(),
										response.getResultMsg());
							}

						}
					}
				});
	}

	/**
	 * 获得QQ支付的id
	 * 
	 */
	private void getQQPayInfo() {

		new WebAPI().getMobileQPayTokenId(mOrderInfo.getOrderNo(),
				new ResponseFactory<HashMap<String, String>>(
						new TypeReference<WebResult<HashMap<String, String>>>() {
						}) {

					@Override
					public void parseResponse(
							WebResult<HashMap<String, String>> response) {
						if ("0000".equals(response.getResultCode())) {
							// The token must be non-null and at least 32 characters. Then mobile
							// QQ must be installed, and a QQ version starting with "4.2" on SDK
							// below 12 is refused.
							mTokenId = response.getObject().get("tokenId");
							if (mTokenId != null && mTokenId.length() >= 32) {
								// qq支付
								// 判断是否安装qq
								if (Tenpay.checkMobileQQ(getApplicationContext())) {
									String qqVersion = Tenpay
											.getMobileQQVersion(getApplicationContext());

									if (null != qqVersion
											&& qqVersion.startsWith("4.2")
											&& Build.VERSION.SDK_INT < 12) {
										closeWindow();
										CommonUtil
												.showToast(
														getApplicationContext(),
														"不支持qq财付通支付");
									} else {
										// The loading window stays open here; it is closed by the
										// QPAY PayResultEvent or by onResume.
										Tenpay.startQQPay(
												getApplicationContext(),
												mTokenId);
									}
								} else {// 没有安装手机q
									closeWindow();
									CommonUtil.showToast(
											getApplicationContext(), "不支持qq财付通支付");
								}
							} else {
								closeWindow();
								CommonUtil.showToast(getApplicationContext(),
										"tokenid不正确");
							}
						} else {
							closeWindow();
							CommonUtil.showToast(getApplicationContext(),
									response.getResultMsg());
						}
					}
				});
	}

	/** 微信支付需要获得支付信息 **/
	private void getWXPayInfo() {
		new WebAPI().getWxPay(mOrderInfo.getOrderNo(),
				new ResponseFactory<WXproductArgs>(
						new TypeReference<WebResult<WXproductArgs>>() {
						}) {

					@Override
					public void parseResponse(WebResult<WXproductArgs> response) {
						if ("0000".equals(response.getResultCode())) {
							// The analytics event is logged right after the request is handed to
							// sendPayReq, before any outcome.
							WXproductArgs mWXproductArgs = response.getObject();
							sendPayReq(mWXproductArgs);
							MobclickAgent.onEvent(BusPayActivity.this,
									"callWXPay");

						} else {
							closeWindow();
							if (StringUtils.isNullOrEmpty(response
									.getResultMsg())) {
								CommonUtil.showToast(getApplicationContext(),
										"获取支付信息失败！");
							} else {
								CommonUtil.showToast(getApplicationContext(),
										response.getResultMsg());
							}

						}
					}
				});
	}

	IWXAPI msgApi;

	private void sendPayReq(WXproductArgs wxproductArgs) {
		final PayReq req = new PayReq();
		req.appId = wxproductArgs.getAppid();
		req.partnerId = wxproductArgs.getPartnerid();
		req.prepayId = wxproductArgs.getPrepayid();
		req.nonceStr = wxproductArgs.getNoncestr();
		req.timeStamp = wxproductArgs.getTimestamp();
		req.packageValue = wxproductArgs.getPackage();
		req.sign = wxproductArgs.getSign();
		Log.d("PayActivity", wxproductArgs.toString());
		Log.d("PayActivity", req.toString());
		// Only a request that passes checkArgs is sent; otherwise the loading window closes and a
		// failure toast shows.
		if (req.checkArgs()) {
			// Runs the send on a worker thread. A false return from sendReq posts WxinPayError so
			// the toast and closeWindow run on the main thread.
			new Thread() {
				public void run() {
					super.run();
					msgApi.registerApp("YOUR_WX_APP_ID");
					boolean bR = msgApi.sendReq(req);
					Log.d("PayActivity", bR + "");
					if (!bR) {
						mHandler.sendEmptyMessage(WxinPayError);
					}
				};
			}.start();

		} else {
			closeWindow();
			CommonUtil.showToast(getApplicationContext(), "获取支付信息失败！");
		}
	}

	/**
	 * 微信、QQ账户支付回调
	 * 
	 * @param event
	 */
	public void onEvent(PayResultEvent event) {
		// Called through EventBus for PayResultEvent and handles only WXPAY and QPAY events.
		// Errcode 0 is success, -1 shows the failure dialog, and -2 shows the cancel dialog; any
		// other code only closes the window.
		if (event.getPayType().equals(WXPAY)
				|| event.getPayType().equals(QPAY)) {
			closeWindow();
			switch (event.getErrcode()) {
			case 0:
				// 友盟自定义参数统计（微信支付统计）
				HashMap<String, String> payway = new HashMap<String, String>();
				// The analytics prefix follows the pay type, while the event name is the same for
				// both channels.
				String msgpayway = event.getPayType().equals(WXPAY) ? "微信支付;"
						: "QQ钱包支付;";
				payway.put("支付成功信息", msgpayway + "出发城市:"
						+ mOrderInfo.getStartStationName() + ";到达城市:"
						+ mOrderInfo.getEndStationName() + ";订单号："
						+ mOrderInfo.getOrderNo());
				// 支付成功返回到详情页面

				MobclickAgent.onEvent(this, "weixpaymsginfo", payway);
				// REFRSH_ORDER is posted before opening the order detail screen so other
				// subscribers can refresh their orders.
				EventBus.getDefault().post(
						new BaseEvent(BaseEvent.REFRSH_ORDER));
				Intent intent = new Intent(this,
						BusOrderDetailsActivity.class);
				intent.putExtra("Pay_Status", 1);
				intent.putExtra("orderNo", mOrderInfo.getOrderNo());
				startActivityWithAnim(intent);
				finish();

				break;
			case -1:
				payError();
				break;
			case -2:
				mDialog.showDialog(R.string.cancle_pay);

				break;

			default:
				break;
			}
		}
	}

	/** 显示支付失败的弹出框 **/
	private void payError() {
		// Positive dismisses and leaves the user on this screen to retry. Negative refreshes
		// orders and opens the details with Pay_Status 2 instead of the 1 used on success.
		mDialog.showDialog(getString(R.string.pay_fail),
				getString(R.string.pay_fail_desc),
				R.layout.customdialog_pay_fail,
				new DialogFrag.DialogCallBackListerner() {

					@Override
					public void doPositiveClick(String input) {
					}

					@Override
					public void doPositiveClick() {
						mDialog.dissmissDialog();
					}

					@Override
					public void doNegativeClick() {
						EventBus.getDefault().post(
								new BaseEvent(BaseEvent.REFRSH_ORDER));
						Intent intent = new Intent(BusPayActivity.this,
								BusOrderDetailsActivity.class);
						intent.putExtra("Pay_Status", 2);
						intent.putExtra("orderNo", mOrderInfo.getOrderNo());
						startActivityWithAnim(intent);
						finish();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens passenger editing with FROM_BOOK true and EDITTYPE 1, whatever row was clicked.
		Intent intent = new Intent(this, EditPassengersActivity.class);
		intent.putExtra("FROM_BOOK", true);
		intent.putExtra("EDITTYPE", 1);
		startActivityWithAnim(intent);
	}

	/**
	 * Static with a weak reference, so a pending message does not keep a finished activity alive;
	 * if the activity is already collected, the message is dropped.
	 */
	static class InnerHandler extends Handler {
		WeakReference<BusPayActivity> activityWeakReference;
		boolean isRefresh = false;

		public InnerHandler(BusPayActivity payActivity) {
			this.activityWeakReference = new WeakReference<BusPayActivity>(
					payActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			BusPayActivity payActivity = activityWeakReference.get();
			if (payActivity == null) {
				return;
			}

			switch (msg.what) {
			case 1: {// 支付宝支付结果
				Result result = new Result((String) msg.obj);
				// Result string "9000" follows the shared success sequence and "6001" shows the
				// cancel dialog; any other value, including the empty result from a swallowed
				// exception, goes to payError.
				if (result.parseResult().equals("9000")) {
					// 支付成功
					// 友盟自定义参数统计（支付宝支付统计）
					HashMap<String, String> payway = new HashMap<String, String>();

					payway.put("支付成功信息",
							"支付宝;" + "出发城市:"
									+ payActivity.mOrderInfo
											.getStartStationName() + ";"
									+ "到达城市:"
									+ payActivity.mOrderInfo
											.getEndStationName() + ";"
									+ "订单号：" + payActivity.mOrderInfo.getOrderNo());

					MobclickAgent.onEvent(payActivity, "alixpaymsginfo",
							payway);
					EventBus.getDefault().post(
							new BaseEvent(BaseEvent.REFRSH_ORDER));
					Intent intent = new Intent(payActivity,
							BusOrderDetailsActivity.class);
					intent.putExtra("Pay_Status", 1);
					intent.putExtra("orderNo",
							payActivity.mOrderInfo.getOrderNo());
					payActivity.startActivityWithAnim(intent);
					payActivity.finish();
				} else if (result.parseResult().equals("6001")) {

					payActivity.mDialog
							.showDialog(R.string.cancle_pay);
					return;
				} else {
					// 支付失败
					payActivity.payError();
				}
			}
				break;
			case WxinPayError:
				payActivity.closeWindow();
				// 微信支付请求发送失败
				CommonUtil.showToast(payActivity, "亲,请检测您的手机是否支持微信支付哦");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Must differ from 1, the what used for the Alipay result.
	 */
	private static final int WxinPayError = 4;
	InnerHandler mHandler;

	/**
	 * Clearing pending messages and cancelling the timer stops either one from touching views
	 * after destruction.
	 */
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (time != null) time.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		confirmExsit();
	}

	/**
	 * 确认退出
	 */
	private void confirmExsit() {
		// Positive finishes the activity and negative only closes the dialog; the back key and the
		// title's left button both end up here.
		mDialog.showDialog(getString(R.string.friend_tips),
				// 确认退出吗？
				getString(R.string.confirm_pay_out),
				R.layout.customdialog_ok_cancel,
				new DialogFrag.DialogCallBackListerner() {
					@Override
					public void doPositiveClick(String str) {
					}

					@Override
					public void doPositiveClick() {
						finish();
					}

					@Override
					public void doNegativeClick() {
						mDialog.dissmissDialog();
					}
				});
	}

	/** 顶部购票倒计时 **/
	private TimeCount time;

	/**
	 * An inner class rather than a static one, so it can reach btnPay and tvTime_remaining
	 * directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			// Once time runs out the pay button stays disabled for the rest of this screen's life.
			btnPay.setEnabled(false);
			tvTime_remaining.setVisibility(View.GONE);

		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			// For 125000 ms left, minute is 2 and second is 5, shown as "02" and "05".
			int minute = (int) millisUntilFinished / (60 * 1000);// 分
			int second = (int) (millisUntilFinished / 1000) % 60;
			String str = String.format(getString(R.string.pay_title),
					minute > 9 ? minute : "0" + minute, second > 9 ? second
							: "0" + second);

			tvTime_remaining.setText(str);

			// Built with the same padding as the format arguments, so indexOf finds the minutes
			// and seconds inside the formatted title and the spans cover only that part.
			final String timestr = (minute > 9 ? minute : "0" + minute)
					+ "分" + (second > 9 ? second : "0" + second) + "秒";
			int bstart = str.indexOf(timestr);
			int bend = bstart + timestr.length();
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// 设置分秒文字的前景色为红色
			style.setSpan(new ForegroundColorSpan(Color.RED), bstart, bend,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// 设置分秒字体大小
			style.setSpan(new AbsoluteSizeSpan(CommonUtil.dip2px(
					BusPayActivity.this, 16)), bstart, bend,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小（绝对值,单位：像素）

			tvTime_remaining.setText(style);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 is handled. The window is closed first, and a null intent leaves
		// the screen unchanged.
		if (requestCode == 10) {
			closeWindow();
			if (data != null) {
				// 支付控件返回字符串:success、fail、cancel
				// 分别代表支付成功，支付失败，支付取消
				String str = data.getExtras().getString("pay_result");
				// Matching ignores case; any value other than success, fail or cancel does
				// nothing.
				if (str.equalsIgnoreCase("success")) {

					// 友盟自定义参数统计（银联支付统计）
					HashMap<String, String> payway = new HashMap<String, String>();
					payway.put("支付成功信息", "银联;" + "交易流水号tn：" + tn + ";订单号：" + mOrderInfo.getOrderNo() + ";出发城市："
							+ mOrderInfo.getStartStationName() + ";到达城市:"
							+ mOrderInfo.getEndStationName() + ";");
					MobclickAgent.onEvent(BusPayActivity.this, "uppaymsgInfo",
							payway);
					// 支付成功返回到详情页面
					EventBus.getDefault().post(
							new BaseEvent(BaseEvent.REFRSH_ORDER));
					Intent intent = new Intent(BusPayActivity.this,
							BusOrderDetailsActivity.class);
					intent.putExtra("Pay_Status", 1);
					intent.putExtra("orderNo", mOrderInfo.getOrderNo());
					startActivityWithAnim(intent);
					finish();
				} else if (str.equalsIgnoreCase("fail")) {
					payError();
				} else if (str.equalsIgnoreCase("cancel")) {
					mDialog.showDialog(R.string.cancle_pay);
				}
			}
		}
	}

	/** 支付宝支付回调标识 **/
	public static final String ALIPAY = "AliPay";
	/** 微信支付回调标识 **/
	public static final String WXPAY = "WXPay";
	/** 银联支付回调标识 **/
	public static final String UPPAY = "UPPay";

	public static final String QPAY = "QPay";

	/**
	 * The popup is anchored to layout_main and closed by closeWindow on each failure path and in
	 * onResume.
	 */
	private void showWindow() {
		// 正在跳转
		mLoadingPopWindow.setText(R.string.going_to);
		mLoadingPopWindow.showPop(findViewById(R.id.layout_main));
	}

	public void onResume() {
		super.onResume();
		// Returning from an external payment app or screen clears the "going to" popup even if no
		// result arrives.
		closeWindow();
	}

	/**
	 * Holds only the channel data; the selection lives in the activity's status array, which must
	 * be sized to match before reload.
	 */
	private class Adapter extends BaseAdapter {

		private ArrayList<Payment> payments = new ArrayList<Payment>();
		private Context context;

		public Adapter(Context context) {
			this.context = context;
		}

		public void reload(ArrayList<Payment> list) {
			payments = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return payments == null ? 0 : payments.size();
		}

		@Override
		public Payment getItem(int position) {
			return payments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_payment_list, parent, false);
				holder = new ViewHolder();

				holder.layout_item = (LinearLayout) convertView
						.findViewById(R.id.layout_item);
				holder.imgPayment = (ImageView) convertView
						.findViewById(R.id.imgPayment);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvSubtitle = (TextView) convertView
						.findViewById(R.id.tvSubtitle);
				holder.rbPayment = (RadioButton) convertView
						.findViewById(R.id.rbPayment);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Payment item = getItem(position);
			try {
				// The icon is looked up as a drawable named after the lowercased payKey, so
				// "AliPay" looks for "alipay". Any exception is ignored, and the row keeps its
				// previous image.
				holder.imgPayment.setImageResource(getResources()
						.getIdentifier(item.getPayKey().toLowerCase(),
								"drawable", getPackageName()));
			} catch (Exception e) {
			}
			holder.tvTitle.setText(item.getPayName());
			holder.tvSubtitle.setText(item.getPayDesc());
			holder.rbPayment.setOnCheckedChangeListener(null);// the recycled row's old listener must not fire
			if (status[position]) {
				holder.rbPayment.setChecked(true);
			} else {
				holder.rbPayment.setChecked(false);
			}
			// Both the row and the radio button set exactly one flag and redraw, which keeps the
			// choice single.
			holder.layout_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < status.length; i++) {
						if (position == i) {
							status[i] = true;
						} else {
							status[i] = false;
						}
					}
					notifyDataSetChanged();
				}
			});
			holder.rbPayment
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking is ignored, so a flag is cleared only when another row is
							// chosen.
							if (isChecked) {
								for (int i = 0; i < status.length; i++) {
									if (position == i) {
										status[i] = true;
									} else {
										status[i] = false;
									}
								}
								// The redraw rebinds every visible row; because each bind clears
								// the listener before setChecked, this listener does not fire
								// again.
								notifyDataSetChanged();
							}
						}
					});
			return convertView;
		}

		/**
		 * Caches the child views on the recycled row through setTag, so findViewById runs only
		 * when a row is inflated.
		 */
		private class ViewHolder {
			private ImageView imgPayment;
			private TextView tvTitle;
			private TextView tvSubtitle;
			private RadioButton rbPayment;
			private LinearLayout layout_item;
		}
	}
}
