/*
 * Loads one bus-ticket order by the orderId passed in the Intent and renders its route, prices,
 * passengers and status. Each successful fetch goes through initData. initData rebuilds the
 * status-dependent parts of the screen: the payment countdown and the pay and cancel buttons, the
 * share button, or the refund progress labels. After returning from payment, InnerHandler re-runs
 * getOrderDetails on a 3-second delay until the status changes (Pay_Status 1), or for one extra
 * fetch (Pay_Status 2). Views must be bound before the first fetch, because initData writes
 * straight into them. onDestroy stops the web requests, the queued handler messages and the
 * countdown.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.BaseEvent;
import com.norsaro.fragment.DialogFrag;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.Passenger;
import com.norsaro.model.Shares;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.MyDataSetObserver;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.popwindow.BarCodePopWindow;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单详情
 *
 */
@SuppressLint("HandlerLeak")
public class OrderDetailsActivity extends BaseActivity {

    //订单状态：1待支付，2确认中，3打票成功，4已关闭，5已取消，7.待出票，9.退票中，11.退票完成
    public static final int WAIT_PAY = 1;
    public static final int WAITE_TICKET = 2;
    public static final int BUY_SUCCESS = 3;
    public static final int ORDER_CLOSE = 4;
    public static final int ORDER_CANCEL = 5;
    public static final int WAITE_TICKET_7 = 7;
    public static final int REFOUNDING = 9;
    public static final int REFOUND_SUCCESS = 11;
    private ImageView imgOrderState;
    private TextView tvOrderNo, tvDay, tvCarType, //订单号，乘车时间，车型
    tvBecity, tvBeStation, tvTime, tvEncity, tvEnStation,
            tvUnitprice, tvHalfprice, tvCoupon, tvInstance,
            tvadultCount, tvchildCount, tvhalfCount, tvTicketPrice,
            tvServiceFee, tvTotal, tvContact, tvMobileno,
            tvRefund_tips, tvTipsTitle, tvTipsContent, mTvTkz, mTvTkwc, mTvXttk;
    private TextView tvH1, tvH2, tvM1, tvM2;
    private Button btnDo, btnCancel;
    private ListView listview;
    private OrderInfo mOrderInfo;
    private ScrollView scv_Container;
    private LinearLayout layout_bottom, layout_remain, mLayout_tkstate,
            layoutQrCode, layoutBarCode, layout_contain;
    /**
     * Created in onCreate before the first fetch, because the fetch callback posts REFRESH
     * messages to it.
     */
    InnerHandler mHandler;
    private Adapter mAdapter;
    private String orderId;
    /**
     * The running payment countdown, or null. Each render cancels the previous one, and onDestroy
     * cancels the last one.
     */
    private TimeCount time;
    /**
     * Read from the Pay_Status extra. It defaults to 0, and with 0 no polling is scheduled.
     */
    private int pay_status;
    /**
     * Stays null until getShareContent succeeds. The share button does nothing while it is null.
     */
    private Shares shares;
    /**
     * Read from BaseConfig under "MODULES". onClick uses only the entry under key "5", for the
     * refund tips page.
     */
    HashMap<String, String> map;
    /**
     * ticketCode and barCode come from the Intent, not from the order response. They decide
     * whether the two code layouts appear and what their popups show.
     */
    String ticketCode;
    String barCode;
    /**
     * Counts successful renders. With Pay_Status 2 it limits polling to one extra fetch.
     */
    int times = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        // Set before getOrderDetails, which passes this tag to myOrderDetail.
        netErrorLisenterTag = "OrderDetailsActivity";
        map = new BaseConfig<HashMap<String, String>>(this, "MODULES")
                .getObject(new TypeReference<HashMap<String, String>>() {
                });
        // The handler holds the activity only through a WeakReference.
        mHandler = new InnerHandler(this);
        getUserInfo();
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        barCode = intent.getStringExtra("barCode");
        ticketCode = intent.getStringExtra("ticketCode");
        pay_status = intent.getIntExtra("Pay_Status", 0);
        // Without an orderId there is nothing to load. The return skips view binding and both
        // requests.
        if (StringUtils.isNullOrEmpty(orderId)) {
            finish();
            return;
        }
        // The title and loading views are bound before mTvRight and mTvTitle are used on the next
        // lines.
        bindTitleViews();
        bindLoadingViews();
        mTvRight.setVisibility(View.GONE);
        mTvTitle.setText(R.string.order_details);
        // bindViews must run before getOrderDetails, because initData writes to these views and to
        // mAdapter.
        bindViews();
        getOrderDetails();
        getShareContent();
    }

    /**
     * A response counts as a success only when the result code is "0000" and the object is
     * non-null. On success it renders, hides the loading layout and, depending on pay_status, may
     * queue another fetch. Any other response shows the reload view, and clickReload fetches again
     * from there.
     */
    private void getOrderDetails() {
        mWebAPI.myOrderDetail(orderId, netErrorLisenterTag, new ResponseFactory<OrderInfo>(
                new TypeReference<WebResult<OrderInfo>>() {
                }) {
            @Override
            public void parseResponse(WebResult<OrderInfo> response) {
                if ("0000".equals(response.getResultCode())
                        && response.getObject() != null) {
                    mOrderInfo = response.getObject();
                    initData();
                    times++;
                    layout_loading.setVisibility(View.GONE);
                    // After returning from payment (Pay_Status 1), any status other than 1 means
                    // the payment went through. The user is told and REFRSH_ORDER is posted. Otherwise
                    // the details are re-fetched every 3 seconds until the status changes.
                    if (pay_status == 1) {
                        if (mOrderInfo.getStatus() != WAIT_PAY) {
                            CommonUtil.showToast(OrderDetailsActivity.this, "亲,取票密码已发送至您的手机,请妥善保管,如未收到短信,请到订单详情中查看", Toast.LENGTH_LONG);
                            EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
                            return;
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = InnerHandler.REFRESH;
                            // InnerHandler.REFRESH calls getOrderDetails again.
                            // onDestroy removes pending messages, so the loop stops when the
                            // screen closes.
                            mHandler.sendMessageDelayed(msg, 3000);
                        }
                    }

                    // Worked case: the first success sets times to 1, which is below 2, so one
                    // REFRESH is queued. The second success sets times to 2, so no further fetch
                    // is queued.
                    if (pay_status == 2) {
                        if (times < 2) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = InnerHandler.REFRESH;
                            mHandler.sendMessageDelayed(msg, 3000);
                        }
                    }
                } else {
                    // Both a non-success code and a null object end up here.
                    showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                    return;
                }
            }
        });
    }

    /**
     * Tapping reload on the error view repeats the same fetch, with the same tag and callback.
     */
    @Override
    protected void clickReload() {
        super.clickReload();
        getOrderDetails();
    }

    private int[] getIndex(String content, String c) {
        return new int[]{content.indexOf(c), (content.indexOf(c) + c.length())};
    }

    /**
     * Fills every field from mOrderInfo. It can run more than once (after polling or reload), so
     * it first resets the bottom bar and the countdown before applying the status-specific state.
     */
    private void initData() {
        tvOrderNo.setText(String.format(getString(R.string.order_no),
                mOrderInfo.getOrderNo()));
        //出发城市
        tvBecity.setText(mOrderInfo.getStartCityName());
        tvBeStation.setText(mOrderInfo.getStartStationName());
        tvTime.setText(mOrderInfo.getStartTime());
        tvEncity.setText(mOrderInfo.getEndCityName());
        tvEnStation.setText(mOrderInfo.getEndStationName());
        //乘车时间
        String startdate = mOrderInfo.getStartDate().replaceAll(
                "[0-9]{4}-", "")
                + " " + DateTimeUtil.getWeekStr(mOrderInfo.getStartDate());
        // The start date has every four-digit-plus-dash run removed, so a yyyy-MM-dd value shows
        // as MM-dd. It is followed by a space and the text DateTimeUtil.getWeekStr returns for the
        // full date.
        tvDay.setText(startdate);
        tvCarType.setText(mOrderInfo.getVehicleTypeName());
        tvTotal.setText("¥" + mOrderInfo.getShouldPayMoney());
        tvUnitprice.setText("¥" + mOrderInfo.getPrice() + "/张");
        // A half price of 0 means no half-price fare, and the label shows "无" instead of ¥0.
        if (mOrderInfo.getHalfPrice() == 0) {
            tvHalfprice.setText("无");
        } else {
            tvHalfprice.setText("¥" + mOrderInfo.getHalfPrice() + "/张");
        }
        // The insurance text is formatted from the total and the count only when at least one
        // policy exists. Otherwise it is the bare "0".
        if (mOrderInfo.getContractCount() > 0) {
            String instance = String.format(getString(R.string.insurance_fee),
                    String.valueOf(mOrderInfo.getTotalContract()), mOrderInfo.getContractCount());
            tvInstance.setText(instance);
        } else {
            tvInstance.setText("0");
        }
        tvadultCount.setText(mOrderInfo.getCount() + "张");
        tvhalfCount.setText(mOrderInfo.getHalfCount() + "张");
        tvchildCount.setText(mOrderInfo.getChildCount() + "张");
        tvCoupon.setText("¥" + String.valueOf(mOrderInfo.getUserCouponMoney()));
        tvServiceFee.setText("¥" + mOrderInfo.getTotalFee());
        // These layouts are only ever switched to visible here, never hidden, so their visibility
        // depends only on the Intent extras.
        if (!StringUtils.isNullOrEmpty(ticketCode)) {
            layoutQrCode.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isNullOrEmpty(barCode)) {
            layoutBarCode.setVisibility(View.VISIBLE);
        }
        tvContact.setText(mOrderInfo.getUserName());
        tvMobileno.setText(mOrderInfo.getMobilePhone());
        // Hidden on every render. Only WAIT_PAY (through waitePay) and BUY_SUCCESS show it again,
        // so after a status change the old pay and cancel buttons disappear.
        layout_bottom.setVisibility(View.GONE);
        if (time != null) time.cancel(); // the last render's countdown; waitePay starts a new one
        // Statuses 2 and 7 share the awaiting-ticket icon, and statuses 4 and 5 share the closed
        // icon. Any unlisted status keeps the bottom bar hidden and leaves the icon unchanged.
        switch (mOrderInfo.getStatus()) {
            case WAIT_PAY:
                waitePay();
                imgOrderState.setImageResource(R.drawable.ic_waitepay);
                break;
            case WAITE_TICKET:
            case WAITE_TICKET_7:
                imgOrderState.setImageResource(R.drawable.ic_waiteticket);
                break;
            case BUY_SUCCESS:
                // A paid order has no countdown and no cancel option. btnDo is reused as a share
                // button, and the tips text comes from the order.
                layout_remain.setVisibility(View.GONE);
                layout_bottom.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                tvTipsTitle.setVisibility(View.VISIBLE);
                tvTipsContent.setVisibility(View.VISIBLE);
                tvTipsContent.setText(mOrderInfo.getText());
                imgOrderState.setImageResource(R.drawable.ic_buy_success);
                btnDo.setText(R.string.sharetofriend);
                // This listener replaces the activity-level one set in bindViews, so btnDo no
                // longer reaches onClick.
                btnDo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shares != null)
                            showShare(shares);
                    }
                });
                break;
            case ORDER_CANCEL:
            case ORDER_CLOSE:
                imgOrderState.setImageResource(R.drawable.ic_order_close);
                break;
            // The three step labels mark progress by their enabled flag: refunding enables only
            // mTvTkz, and refund done enables only mTvTkwc.
            case REFOUNDING:
                imgOrderState.setImageResource(R.drawable.ic_refounding);
                mLayout_tkstate.setVisibility(View.VISIBLE);//退票中
                mTvXttk.setEnabled(false);
                mTvTkz.setEnabled(true);
                mTvTkwc.setEnabled(false);
                break;
            case REFOUND_SUCCESS:
                imgOrderState.setImageResource(R.drawable.ic_refound_success);
                mLayout_tkstate.setVisibility(View.VISIBLE);//退票完成
                mTvXttk.setEnabled(false);
                mTvTkz.setEnabled(false);
                mTvTkwc.setEnabled(true);
                break;
            default:
                break;
        }
        // passengerInfo holds records separated by ";", each with fields separated by ",". Field 0
        // is a URL-encoded name, then phone, certificate number, an unused field, and the
        // insurance count. For example, the record "a,b,c,d,2" gives name a, phone b, certificate
        // c and insurance 2. Empty records, such as after a trailing ";", are skipped.
        if (!StringUtils.isNullOrEmpty(mOrderInfo.getPassengerInfo())) {
            String[] array = mOrderInfo.getPassengerInfo().split(";");
            ArrayList<Passenger> passengers = new ArrayList<Passenger>();
            for (int i = 0; i < array.length; i++) {
                if (!StringUtils.isNullOrEmpty(array[i])) {
                    Passenger p = new Passenger();
                    String[] parray = array[i].split(",");
                    try {
                        // The name is URL-decoded as UTF-8, so encoded characters such as commas
                        // or semicolons in the name do not break the split.
                        p.setPassengerName(URLDecoder.decode(parray[0], "utf-8"));
                        p.setMobilePhone(parray[1]);
                        p.setCertificateNo(parray[2]);
                        p.setInstancenum(Integer.parseInt(parray[4]));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    passengers.add(p);
                }
            }
            // The passenger list is reloaded only when the info string is non-empty. Otherwise the
            // adapter keeps its earlier list.
            mAdapter.reload(passengers);
        }
    }

    /**
     * Builds a one-key share from the server-supplied Shares: the title links to its URL, the text
     * is its content, and an image is set only when a photo URL exists. Authorization uses the
     * non-SSO flow, and the silent flag is set.
     */
    private void showShare(final Shares shares) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        oks.setTitle(shares.getTitle());
        oks.setTitleUrl(shares.getUrl());
        oks.setText(shares.getContent());
        if (!StringUtils.isNullOrEmpty(shares.getPhoto())) {
            oks.setImageUrl(shares.getPhoto());
        }
        oks.setUrl(shares.getUrl());
        oks.setSite("示例客运");
        oks.setSiteUrl("http://www.busticket.example");

// 去自定义不同平台的字段内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform,
                                final Platform.ShareParams paramsToShare) {
                // For Sina Weibo only, the URL is appended to the text after a space. Other
                // platforms keep the plain content, with the URL passed separately through setUrl.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(shares.getContent() + " " + shares.getUrl());
                }
            }
        });

// 启动分享GUI
        oks.show(this);
    }

    /**
     * getPayLeaveTime is taken as seconds. For example, 900 becomes a 900000 ms countdown that
     * ticks once a second. A value of zero or less disables payment at once, hides the countdown
     * and shows 00:00.
     */
    private void waitePay() {
        long remaintime = mOrderInfo.getPayLeaveTime();
        if (remaintime > 0) {
            // The previous timer was already cancelled in initData, so only this one runs.
            time = new TimeCount(remaintime * 1000, 1000);
            time.start();
            layout_remain.setVisibility(View.VISIBLE);
        } else {
            btnDo.setEnabled(false);
            layout_remain.setVisibility(View.GONE);
            setRemaintime(0, 0);
        }
        layout_bottom.setVisibility(View.VISIBLE);
        btnDo.setVisibility(View.VISIBLE);
        // This replaces the listener from bindViews. Paying opens PayActivity with the Intent's
        // orderId and closes this screen.
        btnDo.setOnClickListener(new View.OnClickListener() {
            // 去付款
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this,
                        PayActivity.class);
                intent.putExtra("orderId", orderId);
                startActivityWithAnim(intent);
                finish();
            }
        });
        btnCancel.setVisibility(View.VISIBLE);
        // Cancelling needs confirmation in a dialog. Only the positive button does anything, and
        // the other two callbacks are left empty.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.showDialog("提示", "亲,您确定要取消订单吗？",
                        R.layout.customdialog_ok_cancel, new DialogFrag.DialogCallBackListerner() {
                            @Override
                            public void doPositiveClick() {
                                // The request sends both the order id and the order number taken
                                // from the loaded order.
                                mWebAPI.cancelOrder(mOrderInfo.getOrderId(), mOrderInfo.getOrderNo(), new ResponseFactory<OrderInfo>(new TypeReference<WebResult<OrderInfo>>() {
                                }) {
                                    @Override
                                    public void parseResponse(WebResult<OrderInfo> response) {
                                        if ("0000".equals(response.getResultCode())) {
                                            // REFRSH_ORDER is posted after a successful cancel, the
                                            // same flag used after a successful payment.
                                            EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
                                            finish();
                                        } else {
                                            // On failure the screen stays open and the server's
                                            // result message is shown as a toast.
                                            CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void doPositiveClick(String tag) {
                            }

                            @Override
                            public void doNegativeClick() {
                            }
                        });
            }
        });
    }

    /**
     * Looks up every view once. It also wires the passenger adapter and routes btnDo, btnCancel,
     * the refund tips and both code layouts to onClick.
     */
    private void bindViews() {
        scv_Container = (ScrollView) findViewById(R.id.scv_Container);
        layout_remain = (LinearLayout) findViewById(R.id.layout_remain);
        tvH1 = (TextView) findViewById(R.id.tvH1);
        tvH2 = (TextView) findViewById(R.id.tvH2);
        tvM1 = (TextView) findViewById(R.id.tvM1);
        tvM2 = (TextView) findViewById(R.id.tvM2);
        tvCarType = (TextView) findViewById(R.id.tvCarType);
        tvTicketPrice = (TextView) findViewById(R.id.tvTicketPrice);
        tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvBecity = (TextView) findViewById(R.id.tvBecity);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvEncity = (TextView) findViewById(R.id.tvEncity);
        tvBeStation = (TextView) findViewById(R.id.tvBeStation);
        tvEnStation = (TextView) findViewById(R.id.tvEnStation);
        tvUnitprice = (TextView) findViewById(R.id.tvUnitprice);
        tvHalfprice = (TextView) findViewById(R.id.tvhalfprice);
        tvServiceFee = (TextView) findViewById(R.id.tvServiceFee);
        tvInstance = (TextView) findViewById(R.id.tvInstance);
        tvadultCount = (TextView) findViewById(R.id.tvadultCount);
        tvhalfCount = (TextView) findViewById(R.id.tvhalfCount);
        tvchildCount = (TextView) findViewById(R.id.tvchildCount);
        tvCoupon = (TextView) findViewById(R.id.tvCoupon);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        imgOrderState = (ImageView) findViewById(R.id.imgOrderState);
        listview = (ListView) findViewById(R.id.lvUp);
        tvContact = (TextView) findViewById(R.id.tvContact);
        tvMobileno = (TextView) findViewById(R.id.tvMobileno);
        tvRefund_tips = (TextView) findViewById(R.id.tvRefund_tips);
        tvTipsTitle = (TextView) findViewById(R.id.tvTipsTitle);
        tvTipsContent = (TextView) findViewById(R.id.tvTipsContent);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnDo = (Button) findViewById(R.id.btnDo);
        mLayout_tkstate = (LinearLayout) findViewById(R.id.layout_tkstate);
        mTvXttk = (TextView) findViewById(R.id.tvXttk);
        mTvTkz = (TextView) findViewById(R.id.tvTkz);
        mTvTkwc = (TextView) findViewById(R.id.tvTkwc);
        layoutQrCode = (LinearLayout) findViewById(R.id.layoutQrCode);
        layoutBarCode = (LinearLayout) findViewById(R.id.layoutBarCode);
        layout_contain = (LinearLayout) findViewById(R.id.layout_contain);
        mAdapter = new Adapter(OrderDetailsActivity.this);
        // The MyDataSetObserver is registered before setAdapter with the list view and its scroll
        // container.
        mAdapter.registerDataSetObserver(new MyDataSetObserver(listview, scv_Container));
        listview.setAdapter(mAdapter);
        // initData may later replace the btnDo and btnCancel listeners with status-specific ones.
        btnDo.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvRefund_tips.setOnClickListener(this);
        layoutQrCode.setOnClickListener(this);
        layoutBarCode.setOnClickListener(this);
    }


    /**
     * super.onClick runs first for any view, then the id decides what opens here. Ids with no case
     * fall through and do nothing more.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRefund_tips:
                // The refund tips page opens only when the module map loaded. Its URL is the entry
                // under key "5".
                if (map != null) {
                    Intent intent = new Intent(this, Html5Activity.class);
                    intent.putExtra("URL", map.get("5"));
                    startActivityWithAnim(intent);
                }
                break;
            case R.id.layoutQrCode:
                if (!StringUtils.isNullOrEmpty(ticketCode)) {
                    // The QR layout and the bar-code layout both use BarCodePopWindow, anchored on
                    // layout_contain. They differ only in the code string and the boolean passed.
                    BarCodePopWindow mBarCodePopWindow = new BarCodePopWindow(this);
                    mBarCodePopWindow.showPop(layout_contain, ticketCode, true);
                }
                break;
            // Opens payment with the id from the loaded order, so mOrderInfo must already be set.
            case R.id.btnPay:
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("orderId", String.valueOf(mOrderInfo.getOrderId()));
                startActivityWithAnim(intent);
                finish();
                break;
            case R.id.layoutBarCode:
                if (!StringUtils.isNullOrEmpty(barCode)) {
                    BarCodePopWindow mBarCodePopWindow = new BarCodePopWindow(this);
                    mBarCodePopWindow.showPop(layout_contain, barCode, false);
                }
                break;
        }
    }

    /**
     * An inner class so its callbacks can reach btnDo, layout_remain and setRemaintime. When it
     * ends, the pay button is disabled and the countdown row is hidden.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnDo.setEnabled(false);
            layout_remain.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Minutes come from whole milliseconds, and seconds are taken modulo 60. For example,
            // 754000 ms gives 12 minutes and 34 seconds.
            int minute = (int) millisUntilFinished / 60000;
            int second = ((int) (millisUntilFinished / 1000)) % 60;
            setRemaintime(minute, second);
        }
    }

    /**
     * Splits minutes and seconds into two single-digit labels each, padding values below 10 with a
     * leading 0. For example, 7 minutes and 5 seconds shows 0,7 and 0,5.
     */
    private void setRemaintime(int minute, int second) {
        // For a two-digit value the first and second characters go to the two labels. For example,
        // 12 gives "1" and "2".
        if (minute >= 10) {
            tvH1.setText(String.valueOf(minute).substring(0, 1));
            tvH2.setText(String.valueOf(minute).substring(1, 2));
        } else {
            tvH1.setText(String.valueOf(0));
            tvH2.setText(String.valueOf(minute));
        }
        if (second >= 10) {
            tvM1.setText(String.valueOf(second).substring(0, 1));
            tvM2.setText(String.valueOf(second).substring(1, 2));
        } else {
            tvM1.setText(String.valueOf(0));
            tvM2.setText(String.valueOf(second));
        }
    }

    /**
     * 乘车人列表
     */
    private class Adapter extends BaseAdapter {
        private Context context;
        private ArrayList<Passenger> list = new ArrayList<Passenger>();

        public Adapter(Context context) {
            this.context = context;
        }

        /**
         * Swaps in the new list and notifies observers. A null list is tolerated by getCount,
         * which then returns 0.
         */
        public void reload(ArrayList<Passenger> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Passenger getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is passed in. Its two TextViews are
            // cached in a ViewHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_buyer_list, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tvName);
                holder.tvIdCard = (TextView) convertView
                        .findViewById(R.id.tvIdCard);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Passenger item = getItem(position);
            holder.tvName.setText(item.getPassengerName());
            holder.tvIdCard.setText(item.getCertificateNo());
            return convertView;
        }

        private class ViewHolder {
            private TextView tvName;
            private TextView tvIdCard;
        }
    }

    /**
     * Runs alongside the order fetch from onCreate. It uses a new local WebAPI instead of the
     * mWebAPI field.
     */
    private void getShareContent() {
        WebAPI mWebAPI = new WebAPI();
        mWebAPI.getShares(1, new ResponseFactory<Shares>(new TypeReference<WebResult<Shares>>() {
        }) {
            @Override
            public void parseResponse(WebResult<Shares> response) {
                // Only a "0000" result stores the share data. Any other result leaves shares as it
                // was.
                if ("0000".equals(response.getResultCode())) {
                    shares = response.getObject();
                }
            }
        });
    }

    /**
     * 使用 Handler 来更新UI
     */
    static class InnerHandler extends Handler {
        final static int REFRESH = 0;
        final static int SCROL_TOP = 1;
        boolean isRefresh = false;
        /**
         * Queued REFRESH and SCROL_TOP messages reach the activity only through this reference. If
         * it has been cleared, the message is dropped.
         */
        WeakReference<OrderDetailsActivity> activityWeakReference;

        public InnerHandler(OrderDetailsActivity orderDetailsActivity) {
            activityWeakReference = new WeakReference<OrderDetailsActivity>(orderDetailsActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderDetailsActivity orderDetailsActivity = activityWeakReference.get();
            // REFRESH re-runs the order fetch, and SCROL_TOP scrolls the page container back to
            // 0,0.
            if (orderDetailsActivity != null) {
                switch (msg.what) {
                    case REFRESH:
                        orderDetailsActivity.getOrderDetails();
                        break;
                    case SCROL_TOP:

                        orderDetailsActivity.scv_Container.scrollTo(0, 0);
                        break;
                }
            }
        }
    }

    /**
     * Cleans up before super.onDestroy: it cancels the mWebAPI requests, removes every queued
     * handler message, which ends the REFRESH polling loop, and stops the countdown.
     */
    @Override
    protected void onDestroy() {
        mWebAPI.cancelAllRequest();
        if (mHandler != null) {
            // Passing null removes all callbacks and messages for this handler, both REFRESH and
            // SCROL_TOP.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (time != null) time.cancel();
        super.onDestroy();
    }

    /**
     * LISTVIEW_DATA_CHANGED scrolls the page back to the top after 500 ms.
     */
    public void onEvent(BaseEvent event) {
        if (event.getFlag() == BaseEvent.LISTVIEW_DATA_CHANGED) {
            // Each event queues its own delayed scroll. Any still pending are removed in
            // onDestroy.
            mHandler.sendEmptyMessageDelayed(InnerHandler.SCROL_TOP, 500);
        }
    }
}
