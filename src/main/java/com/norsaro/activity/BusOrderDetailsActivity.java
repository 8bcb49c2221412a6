/*
 * Shows the details of one bus-ticket order, identified by the "orderNo" extra. onCreate reads the
 * extras and binds the views, then getOrderDetails fetches the order through mWebAPI. Its callback
 * stores the order in mOrderInfo and calls initData, which fills the text fields and chooses the
 * status-specific image, progress labels, buttons and payment countdown. InnerHandler calls
 * getOrderDetails again after 3-second delays to poll while payment settles. TimeCount drives the
 * minutes:seconds countdown through setRemaintime. onDestroy cancels requests, queued poll
 * messages and the countdown so that none of them reaches the closed screen.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.BaseEvent;
import com.norsaro.fragment.DialogFrag;
import com.norsaro.model.BusOrder;
import com.norsaro.model.OrderEntity;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.popwindow.BarCodePopWindow;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 汽车票单详情
 *
 */
@SuppressLint("HandlerLeak")
public class BusOrderDetailsActivity extends BaseActivity {
    private TextView tvOrderNo,tvTicketPrice,tvTime,tvDay,tvBecity,tvEncity,tvTotal,
            tvCount,tvGoBack,tvInstancePrice,tvInstanceNum,tvCoupon,tvCreateDate;
    private TextView tvContact,tvMobileno,tvDriverName,tvplateNo, tvDriverPhone,tvStartTime,tvStartPlace,
            tvRefundTips,tvTipsTitle,tvTipsContent;
    private ImageView imgOrderState;
    private Button btnCancel,btnDo;
    /**
     * The running payment countdown, if any; initData cancels it before each render and onDestroy
     * cancels it at the end, so only one ticks at a time.
     */
    private TimeCount time;
    /**
     * Sent to RefundActivity from the refund entry in the title bar; it falls back to the
     * logged-in user, or 0 when no user info is loaded.
     */
    private int userId;
    private String orderNo,scheduleCode;

    /**
     * Status codes compared with mOrderInfo.getStatus() in initData's switch; any value without a
     * constant here, such as 6, reaches the default branch and gets only the common fields.
     */
    public static final int WAIT_PAY = 1;
    public static final int WAITE_TICKET = 2;
    public static final int BUY_SUCCESS = 3;
    public static final int ORDER_CLOSE = 4;
    public static final int ORDER_CANCEL = 5;
    public static final int WAITE_TICKET_7 = 7;
    public static final int TPDD = 8;
    public static final int TKDD = 9;
    public static final int TP_SUCCESS = 10;
    public static final int TK_SUCCESS = 11;

    private LinearLayout layoutContain,layoutRemain,layoutBottom,layoutBarCode;
    private TextView tvProgrss1,tvProgrss2,tvProgrss3;
    private ScrollView scvContainer;
    // 倒计时
    private TextView tvH1, tvH2, tvM1, tvM2;
    /**
     * Null until the first successful response, which is why the refund-entry click checks it
     * before reading the amount and count.
     */
    private BusOrder mOrderInfo;
    /**
     * From the "Pay_Status" extra, default 0: 0 loads once, 1 polls while the order waits for
     * payment, and 2 allows one extra load bounded by times.
     */
    private int pay_status;

    /**
     * Created only for a BUY_SUCCESS order that has a ticket code, so the barcode click and
     * onBackPressed must check it for null.
     */
    BarCodePopWindow mBarCodePopWindow;
    InnerHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busorderdetails);
        netErrorLisenterTag = BusOrderDetailsActivity.class.getSimpleName();
        // Reads a String-to-String map stored under the "MODULES" config key.
        map = new BaseConfig<>(this, "MODULES").getObject(new TypeReference<HashMap<String, String>>() {});
        // Created before getOrderDetails runs, because the response callback may post delayed
        // messages to it.
        mHandler=new InnerHandler(this);
        // Must run before the userId line below, whose default value reads userInfo.
        getUserInfo();
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        // BusPayActivity passes only the order number: the user is then the one logged in.
        userId = intent.getIntExtra("userId", userInfo == null ? 0 : Integer.parseInt(userInfo.getUserId()));
        scheduleCode= intent.getStringExtra("scheduleCode");
        pay_status=intent.getIntExtra("Pay_Status",0);

        // A missing or empty order number closes the screen at once, before any view is bound or
        // request sent.
        if (StringUtils.isNullOrEmpty(orderNo)) {
            finish();
        } else {
            bindTitleViews();
            bindLoadingViews();
            // The refund label is set here, but initData hides mLayout_right on every render and
            // shows it only for a refundable BUY_SUCCESS order.
            mTvRight.setText("申请退票");
            mTvTitle.setText(R.string.order_details);
            bindViews();
            getOrderDetails();
        }
    }

    /**
     * Sends one detail request tagged with netErrorLisenterTag; each success re-renders the whole
     * screen through initData and may schedule the next poll.
     */
    private void getOrderDetails(){
        mWebAPI.busOrderDetail(orderNo, netErrorLisenterTag,
                new ResponseFactory<BusOrder>(new TypeReference<WebResult<BusOrder>>(){}) {
                    @Override
                    public void parseResponse(WebResult<BusOrder> response) {
                        // Success needs both the "0000" result code and a non-null order; anything
                        // else shows the error view, whose reload tap goes through clickReload
                        // back to this method.
                        if ("0000".equals(response.getResultCode()) && response.getObject() != null) {
                            mOrderInfo = response.getObject();
                            // A scheduleCode passed in the intent takes precedence; the order's
                            // own code fills it only when missing, so both refund paths receive
                            // one.
                            if (StringUtils.isNullOrEmpty(scheduleCode)) {
                                scheduleCode = mOrderInfo.getScheduleCode();
                            }
                            initData();
                            // Counts successful loads, including reloads and polls, and is read
                            // only by the pay_status 2 check below.
                            times++;
                            layout_loading.setVisibility(View.GONE);
                            // When opened with Pay_Status 1, the order keeps being re-fetched
                            // every 3 seconds while the server still reports status 1 (WAIT_PAY).
                            // As soon as the status changes, a REFRSH_ORDER event is posted. There is no
                            // cap on the number of polls in this branch.
                            if (pay_status==1){
                                if (mOrderInfo.getStatus()!=WAIT_PAY){
                                    EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
                                }else{
                                    Message msg=mHandler.obtainMessage();
                                    msg.what=0;
                                    mHandler.sendMessageDelayed(msg,3*1000);
                                }
                            }
                            // With pay_status 2, the first success makes times 1, and 1 < 2
                            // schedules one re-fetch; the second success makes times 2 and stops,
                            // so a normal run makes two loads in all.
                            if (pay_status==2&&times<2){
                                Message msg=mHandler.obtainMessage();
                                msg.what=0;
                                mHandler.sendMessageDelayed(msg,3*1000);
                            }
                        } else {
                            showErrorOrNoData(R.string.loaddata_fail,R.string.click_reload,
                                    R.drawable.tip1);
                        }
                    }
                });
    }
    @Override
    protected void clickReload() {
        super.clickReload();
        getOrderDetails();
    }

    /**
     * Runs on every successful load, so it first hides the bottom bar, barcode area and refund
     * entry; each status branch then shows only what applies to it.
     */
    private void initData() {
        tvOrderNo.setText(mOrderInfo.getOrderNo());
        tvBecity.setText(mOrderInfo.getStartStationName());
        tvTime.setText(mOrderInfo.getStartTime());
        tvEncity.setText(mOrderInfo.getEndStationName());
        // The weekday text from DateTimeUtil is appended to the same start-date string, separated
        // by a space.
        String startdate=mOrderInfo.getStartDate()+" "+DateTimeUtil.getWeekStr(mOrderInfo.getStartDate());
        tvDay.setText(startdate);
        // Drops a space followed by an hh:mm:ss time, so a value ending in " 08:30:15" keeps only
        // its date part.
        tvCreateDate.setText(mOrderInfo.getMakeDate().replaceAll(" [0-9]{2}:[0-9]{2}:[0-9]{2}",""));
        // Concatenating with "" passes a String; TextView.setText(int) would treat the count as a
        // resource id.
        tvCount.setText(mOrderInfo.getCount()+"");
        tvTotal.setText(mOrderInfo.getAllmoney());
        tvContact.setText(mOrderInfo.getUserName());
        tvMobileno.setText(mOrderInfo.getMobilePhone());
        tvDriverName.setText(mOrderInfo.getDriver());
        tvplateNo.setText(mOrderInfo.getPlateNumber());
        tvDriverPhone.setText(mOrderInfo.getDriverMobilePhone());
        // The date and time are joined with a full-width space.
        tvStartTime.setText(mOrderInfo.getStartDate()+"　"+mOrderInfo.getStartTime());
        tvStartPlace.setText(mOrderInfo.getStartStationName());
        layoutBottom.setVisibility(View.GONE);
        layoutBarCode.setVisibility(View.GONE);
        mLayout_right.setVisibility(View.INVISIBLE);
        if (time != null) time.cancel(); // the last render's countdown; waitePay starts a new one
        switch (mOrderInfo.getStatus()){
            case WAIT_PAY:
                waitePay();
                imgOrderState.setImageResource(R.drawable.ic_waitepay);
                tvProgrss1.setCompoundDrawables(null, CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_xttk_disabled)),null,null);
                tvProgrss1.setTextColor(getResources().getColor(R.color.white));
                break;
            case WAITE_TICKET:
            // Status 7 is shown exactly like WAITE_TICKET.
            case WAITE_TICKET_7:
                imgOrderState.setImageResource(R.drawable.ic_waiteticket);
                tvProgrss2.setCompoundDrawables(null,CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_tkz_disabled)),null,null);
                tvProgrss2.setTextColor(getResources().getColor(R.color.white));
                break;
            case BUY_SUCCESS:
                layoutRemain.setVisibility(View.GONE);
                // The refund entry appears only when backStatus is 2 and isChecked is "0"; its
                // click listener is attached here because bindViews does not register
                // mLayout_right.
                if (mOrderInfo.getBackStatus() == 2 && "0".equals(mOrderInfo.getIsChecked())) {
                    mLayout_right.setVisibility(View.VISIBLE);
                    mLayout_right.setOnClickListener(this);
                }

                btnCancel.setVisibility(View.GONE);
                tvTipsTitle.setVisibility(View.GONE);
                tvTipsContent.setVisibility(View.GONE);
                // The barcode area and its popup exist only when the order carries a non-empty
                // ticket code.
                if (!StringUtils.isNullOrEmpty(mOrderInfo.getTicketCode())) {
                    layoutBarCode.setVisibility(View.VISIBLE);
                    mBarCodePopWindow = new BarCodePopWindow(this);
                }
                imgOrderState.setImageResource(R.drawable.ic_buy_success);

                tvProgrss3.setCompoundDrawables(null,CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_tkwc_disabled)),null,null);
                tvProgrss3.setTextColor(getResources().getColor(R.color.white));
                break;
            case ORDER_CANCEL:
            // Cancelled and closed orders share one display, with the later two progress steps
            // relabelled.
            case ORDER_CLOSE:
                imgOrderState.setImageResource(R.drawable.ic_order_close);
                tvProgrss2.setText("支付超时");
                tvProgrss3.setText("订单关闭");
                tvProgrss3.setCompoundDrawables(null, CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_tkwc_disabled)),null,null);
                tvProgrss3.setTextColor(getResources().getColor(R.color.white));
                break;
            case TPDD:
                imgOrderState.setImageResource(R.drawable.ic_tping);
                tvProgrss1.setText("申请退票");
                tvProgrss2.setText("退票处理中");
                tvProgrss3.setText("退票成功");
                tvProgrss2.setCompoundDrawables(null,CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_tkwc_disabled)),null,null);
                tvProgrss2.setTextColor(getResources().getColor(R.color.white));
                break;
            case TKDD:
                imgOrderState.setImageResource(R.drawable.ic_refounding);
                tvProgrss1.setText("系统退款");
                tvProgrss2.setText("退款处理中");
                tvProgrss3.setText("退款成功");
                tvProgrss2.setCompoundDrawables(null,CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_tkwc_disabled)),null,null);
                tvProgrss2.setTextColor(getResources().getColor(R.color.white));
                break;
            case TP_SUCCESS:
                imgOrderState.setImageResource(R.drawable.ic_tp_success);
                tvProgrss1.setText("申请退票");
                tvProgrss2.setText("退票处理中");
                tvProgrss3.setText("退票成功");
                tvProgrss3.setCompoundDrawables(null,CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_tkwc_disabled)),null,null);
                tvProgrss3.setTextColor(getResources().getColor(R.color.white));
                break;
            case TK_SUCCESS:
                imgOrderState.setImageResource(R.drawable.ic_refound_success);
                tvProgrss1.setText("系统退款");
                tvProgrss2.setText("退款处理中");
                tvProgrss3.setText("退款成功");
                tvProgrss3.setCompoundDrawables(null,CommonUtil.getResourceId(getResources().getDrawable(R.drawable.ic_tkwc_disabled)),null,null);
                tvProgrss3.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    int times=0;
    /**
     * getPayLeaveTime is treated as seconds: 125 becomes a 125000 ms countdown with 1000 ms ticks,
     * and the first tick shows 02:05. Zero or a negative value disables the pay button, hides the
     * countdown and sets the digits to 00:00.
     */
    private void waitePay() {
        long remaintime=mOrderInfo.getPayLeaveTime();
        if (remaintime>0){
            time = new TimeCount(remaintime*1000, 1000);
            time.start();
            layoutRemain.setVisibility(View.VISIBLE);
        }else {
            btnDo.setEnabled(false);
            layoutRemain.setVisibility(View.GONE);
            setRemaintime(0,0);
        }
        layoutBottom.setVisibility(View.VISIBLE);
        btnDo.setVisibility(View.VISIBLE);
        // This replaces the listener that bindViews set to the activity; onClick has no case for
        // btnDo, so this one is the button's effective handler. It opens BusPayActivity with only
        // the order number and closes this screen.
        btnDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BusOrderDetailsActivity.this,BusPayActivity.class);
                intent.putExtra("orderNo",orderNo);
                startActivityWithAnim(intent);
                finish();
            }
        });
        // btnCancel gets a listener only here, so only an order awaiting payment can be cancelled;
        // the server call runs only after the dialog's positive button, and the other two dialog
        // callbacks do nothing.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.showDialog("提示", "亲,您确定要取消订单吗？", R.layout.customdialog_ok_cancel,new DialogFrag.DialogCallBackListerner() {
                    @Override
                    public void doPositiveClick() {
                        mWebAPI.cancelBusOrder(orderNo, new ResponseFactory<OrderEntity>(new TypeReference<WebResult<OrderEntity>>(){}) {
                            @Override
                            public void parseResponse(WebResult<OrderEntity> response) {
                                if("0000".equals(response.getResultCode())){
                                    // After a successful cancel, the REFRSH_ORDER event is posted before
                                    // this screen closes. On failure, the server message is shown
                                    // and the screen stays open.
                                    EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
                                    finish();
                                }else{
                                    CommonUtil.showToast(getApplicationContext(),
                                            response.getResultMsg());
                                }
                            }
                        });
                    }

                    @Override
                    public void doPositiveClick(String value) {

                    }

                    @Override
                    public void doNegativeClick() {

                    }
                });
            }
        });
    }

    HashMap<String,String> map;

    /**
     * Binds every view once, in onCreate, before the first request; initData and the countdown
     * rely on these fields being set.
     */
    private void bindViews() {
        layoutContain = (LinearLayout)findViewById(R.id.layout_contain);
        scvContainer = (ScrollView)findViewById(R.id.scv_Container);
        layoutRemain = (LinearLayout)findViewById(R.id.layout_remain);
        tvH1 = (TextView) findViewById(R.id.tvH1);
        tvH2 = (TextView) findViewById(R.id.tvH2);
        tvM1 = (TextView) findViewById(R.id.tvM1);
        tvM2 = (TextView) findViewById(R.id.tvM2);
        tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
        tvTicketPrice = (TextView) findViewById(R.id.tvTicketPrice);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvBecity = (TextView) findViewById(R.id.tvBecity);
        tvEncity = (TextView)findViewById(R.id.tvEncity);
        tvTotal = (TextView)findViewById(R.id.tvTotal);
        tvCount = (TextView)findViewById(R.id.tvCount);
        tvGoBack = (TextView)findViewById(R.id.tvGoBack);
        tvInstancePrice = (TextView)findViewById(R.id.tvInstancePrice);
        tvInstanceNum = (TextView)findViewById(R.id.tvInstanceNum);
        tvCoupon =  (TextView)findViewById(R.id.tvCoupon);
        tvCreateDate =  (TextView)findViewById(R.id.tvCreateDate);
        imgOrderState = (ImageView)findViewById(R.id.imgOrderState);
        tvContact = (TextView)findViewById(R.id.tvContact);
        tvMobileno = (TextView)findViewById(R.id.tvMobileno);
        tvDriverName = (TextView)findViewById(R.id.tvDrvier);
        tvplateNo = (TextView)findViewById(R.id.tvVehicleNo);
        tvDriverPhone = (TextView)findViewById(R.id.tvPhone);
        tvStartTime = (TextView)findViewById(R.id.tvStart_time);
        tvStartPlace = (TextView)findViewById(R.id.tvStart_place);
        tvRefundTips = (TextView)findViewById(R.id.tvRefund_tips);
        tvTipsTitle = (TextView)findViewById(R.id.tvTipsTitle);
        tvTipsContent = (TextView)findViewById(R.id.tvTipsContent);
        layoutBottom = (LinearLayout)findViewById(R.id.layout_bottom);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnDo = (Button)findViewById(R.id.btnDo);
        layoutBarCode=(LinearLayout)findViewById(R.id.layoutBarCode);
        tvProgrss1 = (TextView)findViewById(R.id.tvProgrss1);
        tvProgrss2 = (TextView)findViewById(R.id.tvProgrss2);
        tvProgrss3 = (TextView)findViewById(R.id.tvProgrss3);

        // Routes clicks to onClick; waitePay later replaces btnDo's listener, while the barcode
        // area and refund tips keep this one.
        btnDo.setOnClickListener(this);
        layoutBarCode.setOnClickListener(this);
        tvRefundTips.setOnClickListener(this);
    }


    /**
     * super.onClick runs first, then only the refund tips, barcode area and refund entry have
     * their own cases here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The refund-tips link opens RefundActivity with only the schedule code and keeps this
            // screen open.
            case R.id.tvRefund_tips:
                Intent intent1=new Intent(this,RefundActivity.class);
                intent1.putExtra("scheduleCode", scheduleCode);
                startActivityWithAnim(intent1);
                break;
            case R.id.layoutBarCode:
                // The popup is null unless initData found a ticket code for a BUY_SUCCESS order.
                if (mBarCodePopWindow != null) {
                    mBarCodePopWindow.showPop(layoutContain, mOrderInfo.getTicketCode(), true);
                }
                break;
            // The refund entry sends the full order data to RefundActivity, then closes this
            // screen in either case.
            case R.id.layout_right:
                if(mOrderInfo!=null){
                    Intent intent = new Intent(this, RefundActivity.class);
                    intent.putExtra("scheduleCode", scheduleCode);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("userId", userId);
                    intent.putExtra("allMoney", mOrderInfo.getAllmoney());
                    intent.putExtra("ticketAcount", mOrderInfo.getCount());
                    startActivityWithAnim(intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 设置倒计时时间
     *
     * @param minutes
     *            剩余分钟长度
     * @param seconds
     *            剩余秒长度
     */
    private void setRemaintime(int minutes, int seconds) {
        // Splits each value into two digit views, padding single digits with a leading 0: 7
        // minutes shows "0" and "7", 25 shows "2" and "5".
        if (minutes >= 10) {
            tvH1.setText(String.valueOf(minutes).substring(0, 1));
            tvH2.setText(String.valueOf(minutes).substring(1, 2));
        } else {
            tvH1.setText(String.valueOf(0));
            tvH2.setText(String.valueOf(minutes));
        }
        if (seconds >= 10) {
            tvM1.setText(String.valueOf(seconds).substring(0, 1));
            tvM2.setText(String.valueOf(seconds).substring(1, 2));
        } else {
            tvM1.setText(String.valueOf(0));
            tvM2.setText(String.valueOf(seconds));
        }
    }

    /**
     * Countdown for an order awaiting payment; each tick redraws the digits, and the finish
     * disables paying.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When time runs out, the pay button is disabled and the countdown row hidden; the
            // digits are not reset.
            btnDo.setEnabled(false);
            layoutRemain.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Minutes come from whole milliseconds divided by 60000, and seconds are the remainder
            // modulo 60: 125000 ms gives 2 and 5.
            int minutes=((int)millisUntilFinished)/(1000*60);
            int seconds = ((int) (millisUntilFinished / 1000)) % 60;
            setRemaintime(minutes, seconds);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding web requests, so no response callback re-renders a destroyed screen.
        mWebAPI.cancelAllRequest();;
        if(mHandler!=null){
            // Clears queued poll messages; otherwise a delayed message could start another fetch
            // after the screen is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (time != null) time.cancel();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open barcode popup and leaves the screen only on a later press.
        if (mBarCodePopWindow != null && mBarCodePopWindow.isShowing()) {
            mBarCodePopWindow.dismiss();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Static and holding only a WeakReference, so a queued delayed message does not keep a
     * finished activity in memory; every message, whatever its what value, triggers a re-fetch.
     */
    static class InnerHandler extends Handler {
        WeakReference<BusOrderDetailsActivity> activityWeakReference;
        public InnerHandler(BusOrderDetailsActivity orderDetailsActivity){
            activityWeakReference=new WeakReference<BusOrderDetailsActivity>(orderDetailsActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been garbage-collected, in which case the poll is
            // dropped.
            BusOrderDetailsActivity orderDetailsActivity=activityWeakReference.get();
            if(orderDetailsActivity!=null){
                orderDetailsActivity.getOrderDetails();
            }
        }
    }
}
