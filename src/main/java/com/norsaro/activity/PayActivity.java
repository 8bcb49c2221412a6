/*
 * Runs the payment screen for one order, identified by the "orderId" intent extra. onCreate loads
 * the order details; on success initData fills the views, starts the payment countdown and, when
 * money is owed, fetches the payment methods into the list. The pay button sends the order number
 * to the chosen provider's request method: Alipay, WeChat, UnionPay or QQ wallet. Results come
 * back on three paths: InnerHandler messages (Alipay, or a failed WeChat send),
 * onEvent(PayResultEvent) for WeChat and QQ, and onActivityResult for UnionPay. Each success posts
 * REFRSH_ORDER, opens OrderDetailsActivity with Pay_Status 1 and finishes.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class PayActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Matched against Payment.getPayKey() in onClick and against PayResultEvent.getPayType() in
	 * onEvent, so they must equal the keys the payment-list service returns.
	 */
	public static final String ALIPAY = "AliPay";
	public static final String UPPAY = "UPPay";
	public static final String WXPAY = "WXPay";
	public static final String QPAY = "QPay";
	private static final String WX_APP_ID = "your_wx_app_id";
	private Adapter mAdapter;
	private Button btnPay;
	private ListView listview;
	private ScrollView scv_Container;
	private TextView tvNeedPay, tvPayTitle, tvOrderNo, tvBecity, tvTime,
			tvEncity, tvBeStation, tvDay, tvEnStation, tvTicketCount,
			tvTotalPrice, tvTime_remaining;
	/**
	 * Message code that sendPayReq's worker thread posts to mHandler when msgApi.sendReq returns
	 * false.
	 */
	private static final int WxinPayError=4;//微信支付异常
	IWXAPI msgApi;
	/**
	 * UnionPay transaction number, taken from the result message of getUnionMessageNew and reused
	 * in the success analytics in onActivityResult.
	 */
	String tn;
	/**
	 * 订单id
	 */
	String orderId;
    /**
     * QQ wallet token from getMobileQPayTokenId; only passed on to Tenpay when it is at least 32
     * characters long.
     */
    String mTokenId;
	/**
	 * Null until getOrderDetails succeeds; initData, setTotalStyle and every payment path read it
	 * without a null check.
	 */
	OrderInfo mOrderInfo;// 订单车次
	/**
	 * Created only when the order has time left to pay; onDestroy cancels it.
	 */
	private TimeCount time;
	/**
	 * Replaced by getPaymentList and then shared with mAdapter through reload, so list positions
	 * match adapter positions and the status indexes.
	 */
	private ArrayList<Payment> list = new ArrayList<Payment>();
	/**
	 * Null until the payment list arrives; while it is null the pay button does nothing for orders
	 * that owe money.
	 */
	private Boolean[] status;
	InnerHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		netErrorLisenterTag = "PayActivity";
		dialogTag = "PayActivity";
		// Created on the UI thread, so messages that the Alipay and WeChat worker threads send
		// land back on the UI thread.
		mHandler = new InnerHandler(this);
		orderId = getIntent().getStringExtra("orderId");
		bindTitleViews();
		bindLoadingViews();
		mTvTitle.setText(R.string.modes_of_payment);
		mTvRight.setVisibility(View.GONE);
		bindViews();
		// The response callback calls initData, which fills the views and then loads the payment
		// methods; getPaymentList depends on this order.
		getOrderDetails();
		getUserInfo();
		// 微信支付
		msgApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		msgApi.registerApp(WX_APP_ID);
	}

	

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		scv_Container = (ScrollView) this.findViewById(R.id.scv_Container);
		tvTime_remaining = (TextView) this.findViewById(R.id.tvTime_remaining);

		tvNeedPay = (TextView) findViewById(R.id.amount_payable);
		tvPayTitle = (TextView) findViewById(R.id.tvPayTitle);

		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tvBecity = (TextView) findViewById(R.id.tvBecity);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvEncity = (TextView) findViewById(R.id.tvEncity);
		tvBeStation = (TextView) findViewById(R.id.tvBeStation);
		tvDay = (TextView) findViewById(R.id.tvDay);
		tvEnStation = (TextView) findViewById(R.id.tvEnStation);

		tvTicketCount = (TextView) findViewById(R.id.tvTicketCount);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

		btnPay = (Button) findViewById(R.id.btnPay);

		// 添加列表
		listview = (ListView) this.findViewById(R.id.lvUp);
		mAdapter = new Adapter(PayActivity.this);
		// Attaches MyDataSetObserver to the list and its enclosing ScrollView so that adapter
		// changes reach that observer.
		mAdapter.registerDataSetObserver(new MyDataSetObserver(listview,
				scv_Container));
		listview.setAdapter(mAdapter);
		listview.setVerticalScrollBarEnabled(false);

		// 列表本身不滚动，消费移动事件
		listview.setOnTouchListener(new View.OnTouchListener() {
			// Only ACTION_MOVE is consumed, so the list never scrolls on its own; taps return
			// false and still reach the row and radio listeners.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					return true;
				default:
					return false;
				}
			}

		});

		// onClick below handles both this button and layout_left.
		btnPay.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Requires mOrderInfo to be set, so it is only called from the successful order-detail
		// response.
		tvOrderNo.setText(String.format(getString(R.string.order_no),
				mOrderInfo.getOrderNo()));
		tvBecity.setText(mOrderInfo.getStartCityName());
		tvBeStation.setText(mOrderInfo.getStartStationName());
		tvTime.setText(mOrderInfo.getStartTime());
		tvEncity.setText(mOrderInfo.getEndCityName());
		tvEnStation.setText(mOrderInfo.getEndStationName());
		tvNeedPay.setText(StringUtils.doubleTrans(mOrderInfo
				.getShouldPayMoney()));

		// Removes a four-digit year and its dash, so a date in YYYY-MM-DD form shows as MM-DD,
		// followed by the weekday string for the full date.
		String startdate = mOrderInfo.getStartDate().replaceAll("[0-9]{4}-", "") + " "
				+ DateTimeUtil.getWeekStr(mOrderInfo.getStartDate());
		tvDay.setText(startdate);

		setTotalStyle();
		if (mOrderInfo.getPayLeaveTime() > 0) {

			// getPayLeaveTime() is in seconds and is scaled to milliseconds with a one-second
			// tick; for example, 900 gives 900000 ms, a 15:00 countdown.
			time = new TimeCount(mOrderInfo.getPayLeaveTime() * 1000, 1000);// 构造CountDownTimer对象
			time.start();
		} else {
			tvTime_remaining.setVisibility(View.GONE);
		}

		// Orders whose amount parses to zero or less never load payment methods; onClick then
		// takes the toNoPay path instead.
		if (Double.parseDouble(mOrderInfo.getShouldPayMoney()) > 0) {

			getPaymentList();
			tvPayTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetails() {
		mWebAPI.myOrderDetail(orderId, netErrorLisenterTag,
				new ResponseFactory<OrderInfo>(
						new TypeReference<WebResult<OrderInfo>>() {
						}) {

					@Override
					public void parseResponse(WebResult<OrderInfo> response) {
						// Only result code "0000" with a non-null object counts as loaded;
						// anything else shows the reload prompt, which runs clickReload.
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

	/**
	 * 填充数据
	 */
	private void setTotalStyle() {
		tvTotalPrice
				.setText(StringUtils.doubleTrans(mOrderInfo.getShouldPayMoney()));
		// The passenger count goes into the fixed "(共N人)" text; the total price field shows the
		// same amount as tvNeedPay.
		tvTicketCount.setText("(共" + mOrderInfo.getCount() + "人)");
	}

	/**
	 * 获取支付方式
	 */
	private void getPaymentList() {
		// The service is sent the app's version code, so the methods offered can vary by version;
		// keys this screen does not know end in the update toast in onClick.
		new WebAPI().getPayment(
				ManifestMetaData.getVersionCode(getApplicationContext()),
				new ResponseFactory<List<Payment>>(
						new TypeReference<WebResult<List<Payment>>>() {
						}) {
					@Override
					public void parseResponse(
							WebResult<List<Payment>> response) {
						if ("0000".equals(response.getResultCode())) {

							// A new list is built on each response, so a null object leaves the
							// list empty and status zero-length.
							list = new ArrayList<Payment>();
							if (null != response.getObject())
								list.addAll(response.getObject());
                            // Removes only the first entry keyed "WXPay", because the loop breaks
                            // after one removal.
                            Iterator<Payment> it = list.iterator();
                            while(it.hasNext()){
                                if ("WXPay".equals(it.next().getPayKey())){
                                    it.remove();
                                    break;
                                }
                            }
							// One flag per payment left in list, index-aligned with list, so status[i]
							// means list.get(i) is selected; the first entry starts selected and
							// at most one flag is true at a time.
							status = new Boolean[list.size()];
							for (int j = 0; j < status.length; j++) {
								if (j == 0) {
									status[j] = true;
								} else {
									status[j] = false;
								}
							}
							// Sorting comes after the flags are set, so whichever Payment sorts
							// first is the one selected, since status[0] stays true.
							Collections.sort(list);
							mAdapter.reload(list);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPay:
			// Parsing the amount again here decides between a provider payment and toNoPay, which
			// confirms a zero-amount order with the server.
			if (Double.parseDouble(mOrderInfo.getShouldPayMoney()) > 0) {

				if(status!=null){
					// Dispatches on the first true flag only; the adapter keeps just one flag
					// true, so at most one request starts per click.
					for (int i = 0; i < status.length; i++) {
						if (status[i]) {
							Payment p = list.get(i);

							if (p.getPayKey().equals(ALIPAY)) {

								getAliPayInfo();
                            }else if (p.getPayKey().equals(WXPAY)) {
                                // The loading popup is shown before the request; the failure
                                // branches and onResume close it again.
                                showWindow();
                                getWXPayInfo();
                            } else if (p.getPayKey().equals(UPPAY)) {
                                showWindow();
                                getUnionInfo();
                            }
							else if (p.getPayKey().equals(QPAY)) {
								showWindow();
								getQQPayInfo();
							} else {
								// Reached when the server offers a method whose key matches none
								// of the four constants.
								CommonUtil.showToast(this,"您的版本太旧了,不支持此种支付方式,请更新到最新版");
							}
							break;
						}
					}
				}
			}else{
				//无需支付
				toNoPay();
			}
			break;
		case R.id.layout_left:
			confirmExsit();
			break;
		default:
			break;
		}
	}

	/**
	 * 无需支付
	 */
	private void toNoPay() {
		
		// Sends the order number to the server; on "0000" it follows the same success route as a
		// paid order, otherwise it shows the server's message.
		mWebAPI.toNoPay(mOrderInfo.getOrderNo(), dialogTag, new ResponseFactory<OrderInfo>(
				new TypeReference<WebResult<OrderInfo>>() {
				}) {

			@Override
			public void parseResponse(WebResult<OrderInfo> response) {
				if ("0000".equals(response.getResultCode())) {
					
					// REFRSH_ORDER is posted before the order details screen opens. Pay_Status 1
					// marks a paid order, and payError's negative button passes 2.
					EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
					Intent intent = new Intent(PayActivity.this,
							OrderDetailsActivity.class);
					intent.putExtra("Pay_Status", 1);
					intent.putExtra("orderId", mOrderInfo.getOrderId());
					startActivityWithAnim(intent);
					finish();
				}else{
					CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
 				}
			}

		});
		
	}

	/**
	 * 支付宝信息
	 */
	private void getAliPayInfo() {
		
		// No loading popup is shown for Alipay; a missing or empty order string does nothing, and
		// a result code other than "0000" shows the server's message.
		new WebAPI().getAlipay(mOrderInfo.getOrderNo(),
				new ResponseFactory<String>(
						new TypeReference<WebResult<String>>() {
						}) {

					@Override
					public void parseResponse(WebResult<String> response) {
						if ("0000".equals(response.getResultCode())) {
							final String orderInfo = response.getObject();

							if (!StringUtils.isNullOrEmpty(orderInfo)) {
								
								// PayTask.pay blocks until the Alipay flow ends, so it runs on
								// this new thread and hands its result to mHandler.
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										// 构造PayTask 对象
										String result = "";
										PayTask alipay = new PayTask(
												PayActivity.this);
										// 调用支付接口
										if (alipay != null && !StringUtils.isNullOrEmpty(orderInfo))
											try {
												// An exception leaves result as the empty string,
												// which InnerHandler still parses and, if it maps to
												// neither "9000" nor "6001", treats as a failure.
												result = alipay.pay(orderInfo);
											} catch (Exception e) {
											}

										
										// what 1 selects the Alipay branch in
										// InnerHandler.handleMessage.
										Message msg = new Message();
										msg.what = 1;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();
								MobclickAgent.onEvent(PayActivity.this,
										"callAlixPay");
							}
						} else {
							CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
						}
					}
				});
	}

	/**
	 * 获取银联信息
	 */
	private void getUnionInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Removes dashes, colons and spaces from the make date, so a value of the form "yyyy-MM-dd
		// HH:mm:ss" becomes the 14 digits yyyyMMddHHmmss.
		String orderTime = mOrderInfo.getMakeDate().replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
		params.put("orderNo", mOrderInfo.getOrderNo());
		params.put("orderTime", orderTime);
		params.put("orderDescription", mOrderInfo.getStartStationName() +"到"+ mOrderInfo.getEndStationName());
		new WebAPI().getUnionMessageNew(params,
                new ResponseFactory<Void>(new TypeReference<WebResult<Void>>() {
                }) {
					@Override
					public void parseResponse(WebResult<Void> response) {
						if ("0000".equals(response.getResultCode())) {
							// The transaction number arrives in the result message, not in the
							// object, since the response type is Void.
							tn = response.getResultMsg();
							if (!StringUtils.isNullOrEmpty(tn)) {

								try {
									String mode = "00";// 生产环境
									// Starts the UnionPay activity; its answer comes back through
									// onActivityResult with request code 10.
									UPPayAssistEx.startPayByJAR(PayActivity.this,
											com.unionpay.uppay.PayActivity.class, null, null, tn, mode);
								} catch (Exception e) {
									e.printStackTrace();
									closeWindow();
									CommonUtil.showToast(getApplicationContext(),"银联支付启动失败！");
								}

								MobclickAgent.onEvent(PayActivity.this,
										"callUPPay");
							} else {
								closeWindow();
								CommonUtil.showToast(getApplicationContext(),"获取银联信息失败！");
							}
						} else {
							closeWindow();
							if(StringUtils.isNullOrEmpty(response.getResultMsg())){
								CommonUtil.showToast(getApplicationContext(),"获取银联信息失败！");
								
							}else{
								CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
							}
						}
					}
					
				});
	}
	
	/**
	 * 获取QQ钱包信息
	 */
	private void getQQPayInfo() {
		new WebAPI().getMobileQPayTokenId(mOrderInfo.getOrderNo(),
				new ResponseFactory<HashMap<String,String>>(new TypeReference<WebResult<HashMap<String,String>>>() {
				}) {
			@Override
					public void parseResponse(WebResult<HashMap<String,String>> response) {
						if ("0000".equals(response.getResultCode())) {
							mTokenId = response.getObject().get("tokenId");
							// A null token or one shorter than 32 characters closes the popup with
							// an error toast instead of starting the payment.
							if (mTokenId != null&&mTokenId.length()>=32) {
								
								if(Tenpay.checkMobileQQ(getApplicationContext())){
									String version = Tenpay.getMobileQQVersion(getApplicationContext());
									
									// A mobile QQ version starting "4.2" on an API level below 12
									// is refused, as is a device where checkMobileQQ fails.
									if(version != null && version.startsWith("4.2") && Build.VERSION.SDK_INT < 12){
										closeWindow();
										CommonUtil.showToast(getApplicationContext(), "不支持qq财付通支付");
									}else{
										// The outcome comes back as a PayResultEvent with type
										// QPAY, handled in onEvent.
										Tenpay.startQQPay(getApplicationContext(), mTokenId);
									}
								}else{
									closeWindow();
									CommonUtil.showToast(getApplicationContext(), "不支持qq财付通支付");
								}
							}else{
								closeWindow();
								CommonUtil.showToast(getApplicationContext(), "tokenid不正确");
							}
						}else{
							closeWindow();
							CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
						}
					}
				});
	}

	/**
	 * 获取微信信息
	 */
	private void getWXPayInfo() {
		new WebAPI().getWxPay(mOrderInfo.getOrderNo(),
				new ResponseFactory<WXproductArgs>(
						new TypeReference<WebResult<WXproductArgs>>() {
						}) {
					@Override
					public void parseResponse(WebResult<WXproductArgs> response) {
						if ("0000".equals(response.getResultCode())) {
							WXproductArgs mWXproductArgs = response.getObject();
							// A "0000" response is passed on unchecked; sendPayReq decides through
							// checkArgs whether the fields are usable.
							sendPayReq(mWXproductArgs);
							MobclickAgent.onEvent(PayActivity.this,"callWXPay");
						} else {
							closeWindow();
							if(StringUtils.isNullOrEmpty(response.getResultMsg())){
								CommonUtil.showToast(getApplicationContext(),"获取支付信息失败！");
							}else{
								CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
							}
						}
					}

				});
	}

	/**
	 * Copies the server-signed fields into a WeChat PayReq; if checkArgs rejects them, it closes
	 * the popup and shows a toast with no network call.
	 */
	private void sendPayReq(WXproductArgs wxproductArgs) {
        final PayReq req = new PayReq();
		req.appId = wxproductArgs.getAppid();
		req.partnerId = wxproductArgs.getPartnerid();
		req.prepayId = wxproductArgs.getPrepayid();
		req.nonceStr = wxproductArgs.getNoncestr();
		req.timeStamp = wxproductArgs.getTimestamp();
		req.packageValue = wxproductArgs.getPackage();
		req.sign = wxproductArgs.getSign();
		Log.d("PayActivity",wxproductArgs.toString());
		Log.d("PayActivity",req.toString());
		if(req.checkArgs()) {
			// sendReq runs off the UI thread, and only a false return is reported back through
			// mHandler; the payment result arrives later as a PayResultEvent.
			new Thread() {
				@Override
				public void run() {
					super.run();
					msgApi.registerApp(WX_APP_ID);
					boolean bR = msgApi.sendReq(req);
					Log.d("PayActivity",""+bR);
					if(!bR){
						mHandler.sendEmptyMessage(WxinPayError);
					}
				}
			}.start();

        } else {
			closeWindow();
			CommonUtil.showToast(getApplicationContext(),"获取支付信息失败！");
		}

	}


	/**
	 * Static and holding only a weak reference, so a queued message does not keep a finished
	 * activity alive; if the activity is gone, the message is dropped.
	 */
	static class InnerHandler extends Handler{
		boolean isRefresh = false;
		WeakReference<PayActivity> activityWeakReference;

		public InnerHandler(PayActivity payActivity) {
			activityWeakReference = new WeakReference<PayActivity>(payActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			PayActivity payActivity = activityWeakReference.get();
			if (payActivity==null) return;

			switch (msg.what) {
				case 1:// 支付宝支付
					Result resultObj = new Result((String) msg.obj);
					String result = resultObj.parseResult();
					// parseResult's "9000" takes the success route and "6001" shows the cancel
					// dialog; every other value, including one from an empty result, goes to
					// payError.
					if (result.equals("9000")) {
						HashMap<String, String> payway = new HashMap<String, String>();
						// The analytics map carries the method name, the departure and arrival
						// stations and the order number.
						payway.put("支付成功信息", "支付宝"+";出发城市:"+ payActivity.mOrderInfo.getStartStationName()+";到达城市:"
								+ payActivity.mOrderInfo.getEndStationName()+";订单号："+ payActivity.mOrderInfo.getOrderNo());
						MobclickAgent.onEvent(payActivity, "alixpaymsginfo", payway);
						EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
						Intent intent = new Intent(payActivity,
								OrderDetailsActivity.class);
						intent.putExtra("Pay_Status", 1);
						intent.putExtra("orderId", payActivity.mOrderInfo.getOrderId());
						payActivity.startActivityWithAnim(intent);
						payActivity.finish();
					}else if(result.equals("6001")){
						payActivity.mDialog.showDialog(R.string.cancle_pay);
					}else{
						payActivity.payError();
					}

					break;
				case WxinPayError:
					payActivity.closeWindow();
					CommonUtil.showToast(payActivity,"亲,请检测您的手机是否支持微信支付哦");

					break;

				default:
					break;
			}

		}
	}


	/**
	 * 支付成功
	 * @param event
	 */
	public void onEvent(PayResultEvent event) {
		// Events of other pay types are ignored, and the loading popup is closed before any branch
		// runs.
		if(event.getPayType().equals(WXPAY)||event.getPayType().equals(QPAY)){
			closeWindow();
			// errcode 0 takes the success route, -1 opens the failure dialog, -2 shows the cancel
			// dialog; any other code only closes the popup.
			switch (event.getErrcode()) {
			case -1:
				payError();
				break;
			case -2:
				mDialog.showDialog(R.string.cancle_pay);
				break;
			case 0:
				HashMap<String, String> payway = new HashMap<String, String>();
				payway.put("支付成功信息",(event.getPayType().equals(WXPAY)?
                        "微信支付;":"QQ钱包支付;") + "出发城市:" + mOrderInfo.getStartStationName()
                                + ";到达城市:" + mOrderInfo.getEndStationName() + ";订单号："
                                + mOrderInfo.getOrderNo());
				MobclickAgent.onEvent(this, "weixpaymsginfo", payway);
				EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
				Intent intent = new Intent(this,OrderDetailsActivity.class);
				intent.putExtra("Pay_Status", 1);
				intent.putExtra("orderId", mOrderInfo.getOrderId());
				startActivityWithAnim(intent);
				finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 支付失败
	 */
	private void payError() {

		// The positive button just dismisses the dialog so the user can choose a method again; the
		// negative button leaves for the order details with Pay_Status 2.
		mDialog.showDialog(getString(R.string.pay_fail),
				getString(R.string.pay_fail_desc),
				R.layout.customdialog_pay_fail,
				new DialogFrag.DialogCallBackListerner() {

					@Override
					public void doPositiveClick() {

						mDialog.dissmissDialog();

					}

					@Override
					public void doPositiveClick(String string) {

					}

					@Override
					public void doNegativeClick() {
						EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
						Intent intent = new Intent(PayActivity.this,
								OrderDetailsActivity.class);
						intent.putExtra("Pay_Status", 2);
						intent.putExtra("orderId", mOrderInfo.getOrderId());
						startActivityWithAnim(intent);
						finish();

					}

				});
	}
  
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 添加乘客
		Intent intent = new Intent(PayActivity.this,
				EditPassengersActivity.class);
		intent.putExtra("FROM_BOOK", true);
		intent.putExtra("EDITTYPE", 1);
		startActivityWithAnim(intent);
	}

	

	@Override
	protected void onDestroy() {
		// Drops any queued Alipay or WeChat message and stops the countdown, so neither touches
		// views after the activity is destroyed.
		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
		if(time!=null) time.cancel();
		super.onDestroy();
	}



	@Override
	public void onBackPressed() {
		confirmExsit();
	}

	/**
	 * Shared by the back key and the title's left button; the positive button finishes the
	 * activity, the negative one only closes the dialog.
	 */
	private void confirmExsit() {

		mDialog.showDialog(getString(R.string.friend_tips),
				getString(R.string.confirm_pay_out),
				R.layout.customdialog_ok_cancel,
				new DialogFrag.DialogCallBackListerner() {

					@Override
					public void doPositiveClick() {
						PayActivity.this.finish();
					}

					@Override
					public void doPositiveClick(String string) {

					}

					@Override
					public void doNegativeClick() {
						mDialog.dissmissDialog();
					}

				});

	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When time runs out the pay button is disabled and the countdown line is hidden; the
			// order list itself stays on screen.
			btnPay.setEnabled(false);
			tvTime_remaining.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The minutes and seconds are zero-padded to two digits; for example, 125000 ms gives
			// minute 2 and second 5, shown as "02" and "05".
			int minute = (int) millisUntilFinished / (1000 * 60);
			int second = (int) (millisUntilFinished / 1000) % 60;
			String str = String.format(getString(R.string.pay_title),
					String.valueOf(minute > 9 ? minute : "0" + minute),
					String.valueOf(second > 9 ? second : "0" + second));
			tvTime_remaining.setText(str);

			String content = (minute > 9 ? minute : "0" + minute)
					+ "分"
					+ (second > 9 ? second : "0" + second) + "秒";
			// The "MM分SS秒" text is searched for inside the formatted title so that only that part
			// is shown in red at 16dp.
			int bstart = str.indexOf(content);
			int bend = bstart + content.length();

			SpannableStringBuilder style = new SpannableStringBuilder(str);

			// 设置字体前景色
			style.setSpan(new ForegroundColorSpan(Color.RED), bstart, bend,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(CommonUtil.dip2px(PayActivity.this, 16)),
					bstart, bend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvTime_remaining.setText(style);
		}
	}
	/***
	 * 列表adapter
	 */
	private class Adapter extends BaseAdapter {
		/**
		 * After reload, this holds the activity's own list, so positions here are the indexes that
		 * status and onClick use.
		 */
		private ArrayList<Payment> payments = new ArrayList<Payment>();
		private Context context;

		public Adapter(Context context) {
			this.context = context;
		}

		/**
		 * 重新装载数据
		 * 
		 * @param list
		 */
		public void reload(ArrayList<Payment> list) {
			// Shares the list passed in rather than copying it, then redraws every row from the
			// current status flags.
			this.payments = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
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

		private class ViewHolder {
			private LinearLayout layout_item;
			private ImageView imgPayment;
			private TextView tvTitle, tvSubtitle;
			private RadioButton rbPayment;

		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled through ViewHolder tags, so every field, including the checked
			// state, is set again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_payment_list,parent, false);
				holder = new ViewHolder();
				holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
				holder.imgPayment = (ImageView) convertView.findViewById(R.id.imgPayment);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvSubtitle = (TextView) convertView.findViewById(R.id.tvSubtitle);
				holder.rbPayment = (RadioButton) convertView.findViewById(R.id.rbPayment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Payment item = getItem(position);
			try{
				// The icon is looked up as a drawable named after the lower-cased pay key, so
				// "AliPay" uses "alipay"; lookup errors are swallowed and the row keeps its old
				// image.
				holder.imgPayment.setImageResource(getResources().getIdentifier(
					item.getPayKey().toLowerCase(), "drawable",getPackageName()));
			}catch(Exception e){
				
			}
			holder.tvTitle.setText(item.getPayName());
			holder.tvSubtitle.setText(item.getPayDesc());
			holder.rbPayment.setOnCheckedChangeListener(null);// the recycled row's old listener must not fire
			if (status[position]) {
				holder.rbPayment.setChecked(true);
			} else {
				holder.rbPayment.setChecked(false);
			}

			// Tapping anywhere on the row makes this position the only true flag and redraws,
			// which moves the radio check.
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
					Adapter.this.notifyDataSetChanged();
				}
			});

			holder.rbPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
					// Only a check acts; the unchecks that setChecked(false) causes during redraw
					// do not change the flags.
					if (isChecked) {
						for (int i = 0; i < status.length; i++) {

							if (position == i) {
								status[i] = true;
							} else {
								status[i] = false;
							}
						}
						Adapter.this.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only request code 10 is handled, and it is treated as the UnionPay result; the popup is
		// closed first, and a null intent does nothing more.
		if (requestCode == 10) {
			//银联支付
			closeWindow();
			if (data != null) {
				String str = data.getExtras().getString("pay_result");
				
				// "success", "fail" and "cancel" are compared ignoring case; any other value only
				// leaves the popup closed.
				if (str.equalsIgnoreCase("success")) {
					if (mOrderInfo != null) {
						HashMap<String, String> payway = new HashMap<String, String>();
						payway.put("支付成功信息", "银联" + ";交易流水号tn：" + tn +";订单号："+ mOrderInfo.getOrderNo() 
								+";出发城市："+mOrderInfo.getStartStationName()+
								";到达城市:"+mOrderInfo.getEndStationName()+";");
						MobclickAgent.onEvent(this, "uppaymsgInfo", payway);
						EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
						Intent intent = new Intent(this,OrderDetailsActivity.class);
						intent.putExtra("Pay_Status", 1);
						intent.putExtra("orderId", mOrderInfo.getOrderId());
						startActivityWithAnim(intent);
						
					}
                    // Finishes even when mOrderInfo is null, in which case no analytics, refresh
                    // event or order-details screen happen.
                    finish();

				} else if (str.equalsIgnoreCase("fail")) {
					payError();
                } else if (str.equalsIgnoreCase("cancel")) {
						mDialog.showDialog(R.string.cancle_pay);
				}
			}

		}
	}

    /**
     * Shows the loading popup over layout_main while a WeChat, UnionPay or QQ request or external
     * app is in progress.
     */
    private void showWindow() {
		mLoadingPopWindow.setText(R.string.going_to);
		mLoadingPopWindow.showPop(findViewById(R.id.layout_main));
	}

    @Override
    public void onResume() {
        super.onResume();
        // Closes the loading popup whenever the screen returns to the foreground, for example
        // after coming back from a payment app.
        closeWindow();
    }
}
