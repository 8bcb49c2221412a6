/*
 * Confirms a bus ticket order. It reads the chosen schedule, order type and boarding and drop-off
 * places from the launching intent, then shows the route, times, fare and seats left. The user
 * picks 1 to 3 tickets, a contact and an optional coupon, and the order is posted. setTotalStyle
 * is the one place that recomputes totalFee and decides whether the selected coupon still applies,
 * and it runs after every count or coupon change. Coupon and contact choices made on other screens
 * come back through the two onEvent methods. submitOrder builds the request from the current
 * fields and, on success, opens BusPayActivity with the new order number.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.CheckPassengerEvent;
import com.norsaro.event.SelectCouponEvent;
import com.norsaro.model.BusOrder;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.Passenger;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for one bus order. It handles its own clicks and keeps the ticket count, selected coupon
 * and contact in fields until submitOrder reads them.
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private FrameLayout backLayout;
    private FrameLayout rightLayout;

    private TextView from;
    private TextView to;
    private TextView date;
    private TextView week;
    private TextView time1;
    private TextView time2;
    private TextView time3;
    private TextView time4;
    private TextView upAddress;
    private TextView downAddress;
    private TextView ticketPrice;
    private TextView ticketLeave;
    private TextView tvTicketCount;
    private TextView tvTotalPrice;
    private LinearLayout layoutQuan;
    private TextView tvQuan;

    private LinearLayout reduceLayout;
    private TextView reduce;
    private LinearLayout addLayout;
    private TextView add;
    private TextView ticketNum;
    private LinearLayout contactsLayout;
    private LinearLayout knowsLayout;

    private EditText mContactName;
    private EditText mContactPhone;

    private Button mBtnPay;

    private CouponEntity mCouponEntity;
    
    private int ticketLeaveString = 30;
    /**
     * Number of tickets. It starts at 1, and the reduce and add handlers in onClick keep it within
     * 1 to 3.
     */
    int num = 1;

    /**
     * Certificate number of the contact picked on the passenger screen, passed back as PICK_NAME
     * when that screen is reopened.
     */
    String certificate;

    BusSchedule busSchedule;
    /**
     * Defaults to 0 when the intent has no "orderType". loadCoupon maps it to a coupon type.
     */
    private int orderType;
    String startPlace;
    String startTime;
    String endPlace;
    
    /**
     * Read in onCreate from the config stored under "MODULES".
     */
    HashMap<String, String> map;
    
    /**
     * Coupons from the last successful query, so a later tap on the coupon row can open the picker
     * without another request.
     */
    ArrayList<CouponEntity> mCouponEntityArrayList;
    /**
     * Amount due as a string, written only by setTotalStyle and sent as the order amount in the
     * coupon query.
     */
    private String totalFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        dialogTag = ConfirmOrderActivity.class.getSimpleName();
        dialogTag = "netErrorLisenterTag";
        initViews();
        map = new BaseConfig<HashMap<String, String>>(this, "MODULES").getObject(new TypeReference<HashMap<String, String>>() { });
        Intent intent = getIntent();
        // If the schedule extra is missing, initData finishes the screen before any view is
        // filled.
        busSchedule = intent.getParcelableExtra("BusSchedule");
        orderType = intent.getIntExtra("orderType", 0);
        startPlace = intent.getStringExtra("startPlace");
        endPlace = intent.getStringExtra("endPlace");
        startTime = intent.getStringExtra("startTime");
        initData();
        getUserInfo();
    }

    /**
     * Binds views and makes this activity the click listener for each tappable area. The title is
     * set here, and the unused right header button is hidden. The boarding-address listener is set
     * later in initData.
     */
    private void initViews() {
    	
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("确定订单");
        backLayout = (FrameLayout) findViewById(R.id.layout_left);
        backLayout.setOnClickListener(this);
        rightLayout = (FrameLayout) findViewById(R.id.layout_right);
        rightLayout.setOnClickListener(this);
        rightLayout.setVisibility(View.GONE);

        from = (TextView) findViewById(R.id.from);
        to = (TextView) findViewById(R.id.to);
        date = (TextView) findViewById(R.id.order_date);
        week = (TextView) findViewById(R.id.order_week);
        time1 = (TextView) findViewById(R.id.time_1);
        time2 = (TextView) findViewById(R.id.time_2);
        time3 = (TextView) findViewById(R.id.time_3);
        time4 = (TextView) findViewById(R.id.time_4);
        upAddress = (TextView) findViewById(R.id.up_address);
        downAddress = (TextView) findViewById(R.id.down_address);
        ticketPrice = (TextView) findViewById(R.id.ticket_price);
        ticketLeave = (TextView) findViewById(R.id.ticket_leave);
        tvTicketCount = (TextView) findViewById(R.id.tvTicketCount);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        layoutQuan = (LinearLayout) findViewById(R.id.layoutQuan);
        tvQuan = (TextView) findViewById(R.id.tvQuan);

        reduce = (TextView) findViewById(R.id.reduce);
        reduceLayout = (LinearLayout) findViewById(R.id.reduce_layout);
        addLayout = (LinearLayout) findViewById(R.id.add_layout);
        add = (TextView) findViewById(R.id.add);
        ticketNum = (TextView) findViewById(R.id.ticket_num);
        contactsLayout = (LinearLayout) findViewById(R.id.contacts);
        knowsLayout = (LinearLayout) findViewById(R.id.knows);

        mContactName = (EditText) findViewById(R.id.contact_name);
        mContactPhone = (EditText) findViewById(R.id.contact_phone);
        
        mBtnPay = (Button) findViewById(R.id.btnPay);
        
        reduceLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        knowsLayout.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
        layoutQuan.setOnClickListener(this);
    }

    /**
     * Fills the route, date, weekday, times, fare and seat count from busSchedule and the intent
     * strings. It ends with setTotalStyle so the first total reflects one ticket and no coupon.
     */
    private void initData() {

        if (busSchedule == null) {
            finish();
            return;
        }

        from.setText(busSchedule.getStartCity());
        to.setText(busSchedule.getEndCity());
        date.setText(busSchedule.getStartDate());
        week.setText(DateTimeUtil.getWeekStr(busSchedule.getStartDate()));

        upAddress.setText(startPlace);
        downAddress.setText(endPlace);
        
        // format_time may return null, and then the four time views keep their layout text. A
        // non-null result must hold at least four entries, because indexes 0 to 3 are read.
        String[] strings = DateTimeUtil.format_time(startTime);
        if (strings != null) {
            time1.setText(strings[0]);
            time2.setText(strings[1]);
            time3.setText(strings[2]);
            time4.setText(strings[3]);
        }
        
        upAddress.setOnClickListener(this);
        // The map link is only offered when the first station has coordinates
        if (busSchedule.getViaStationList() != null && busSchedule.getViaStationList().size() > 0
                && !StringUtils.isNullOrEmpty(busSchedule.getViaStationList().get(0).getLatitude())) {
        	upAddress.setCompoundDrawables(null, null, CommonUtil.getResourceId(getResources().
        			getDrawable(R.drawable.address)), null);
        	// A disabled view does not dispatch clicks, so the map screen opens only when the
        	// first station has a latitude.
        	upAddress.setEnabled(true);
		}else {
			upAddress.setCompoundDrawables(null, null, null, null);
			upAddress.setEnabled(false);
		}
        
        // The fare arrives as a string and is formatted through doubleTrans before display.
        ticketPrice.setText(StringUtils.doubleTrans(busSchedule.getPrice()));
        ticketLeave.setText(String.valueOf(busSchedule.getLeaveSeat()));

        setTotalStyle();
    }

    /**
     * Runs the base class handling first, then dispatches on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layoutQuan:
            	// A cached, non-empty coupon list opens the picker directly. An empty or missing
            	// list triggers a fresh query instead.
            	if (mCouponEntityArrayList != null && mCouponEntityArrayList.size() != 0) {
            		Intent intent = new Intent(ConfirmOrderActivity.this, CouponActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isUser", true);
                    bundle.putParcelableArrayList("Coupons", mCouponEntityArrayList);
                    intent.putExtras(bundle);
                    startActivityWithAnim(intent);
				}else {
					loadCoupon();
				}
                break;
            case R.id.btnPay:
                if (validPost()) {
                    // The button stays disabled while the order is in flight, which blocks a
                    // second submission. Only a failed reply enables it again, because success
                    // finishes the screen.
                    mBtnPay.setEnabled(false);
                    submitOrder();
                }
                break;
            case R.id.up_address:
            	if (busSchedule.getViaStationList() != null && busSchedule.getViaStationList().size() > 0) {
            		Intent intent = new Intent(ConfirmOrderActivity.this, MapLineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("StationEntityList", busSchedule.getViaStationList());
                    intent.putExtras(bundle);
                    startActivityWithAnim(intent);
				}
                break;
            case R.id.reduce_layout:
                // Lower bound is 1. At num = 1 a tap shows the toast and leaves the count and
                // total unchanged.
                if (num - 1 < 1) {
                    CommonUtil.showToast(ConfirmOrderActivity.this, "亲,至少购买一张票哦");
                } else {
                    num--;
                    ticketNum.setText(num + "");
                    setTotalStyle();
                }
                break;
            case R.id.add_layout:
                // Upper bound is 3. At num = 3 a tap shows the toast, so at most three tickets go
                // into "count".
                if (num + 1 > 3) {
                    CommonUtil.showToast(ConfirmOrderActivity.this, "亲,一次最多只能购买三张票哦");
                } else {
                    num++;
                    ticketNum.setText(num + "");
                    setTotalStyle();
                }
                break;
            case R.id.contacts: {
                Intent intent = new Intent(this, PassengersActivity.class);
                Bundle bundle = new Bundle();
                // The passenger screen gets the current certificate and a FROM_BOOK value of 4.
                // The chosen person comes back as a CheckPassengerEvent.
                bundle.putString("PICK_NAME", certificate);
                bundle.putInt("FROM_BOOK", 4);
                intent.putExtras(bundle);
                startActivityWithAnim(intent);
            }
            break;
            case R.id.knows: {
                Intent iKnows = new Intent(ConfirmOrderActivity.this, RefundActivity.class);
                // The refund-rules screen is given this schedule's code so it can show the
                // matching rules.
                iKnows.putExtra("scheduleCode", busSchedule.getScheduleCode());
                startActivityWithAnim(iKnows);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Recomputes totalFee, the coupon label, the shown total and the passenger count. It must run
     * after any change to num or mCouponEntity.
     */
    private void setTotalStyle() {

        // A coupon counts only when its price is set and fare × count minus its minimum-use price
        // is not negative. With a fare of 50, 2 tickets and a limit of 80, 100 - 80 = 20 ≥ 0, so
        // the coupon applies. Otherwise it is dropped, so the order is not sent with its code.
        if (mCouponEntity != null && !StringUtils.isNullOrEmpty(mCouponEntity.getPrice()) && 
        		Double.parseDouble(StringUtils.sub(StringUtils.mul(busSchedule.getPrice(), String.valueOf(num)), mCouponEntity.getLimitUsePrice())) >=0) {
            // With a fare of 50, 2 tickets and a coupon price of 10, totalFee is 100 - 10 = 90.
            // With a fare of 30, 1 ticket and a coupon price of 40 whose limit is met, totalFee is
            // -10 while the screen shows 0.
            totalFee = 
            		StringUtils.doubleTrans((Double.parseDouble(busSchedule.getPrice())*num - Double.parseDouble(mCouponEntity.getPrice())));
            
            tvQuan.setText(mCouponEntity.getPrice()+"元");
            
            if (Double.parseDouble(totalFee) > 0) {
            	tvTotalPrice.setText(totalFee);
			}else {
				tvTotalPrice.setText("0");
			}
        } else {
            // The coupon is cleared here, not just hidden. Lowering the count below its limit
            // drops it, and raising the count again does not restore it, so the user must pick it
            // again.
            mCouponEntity = null;
            totalFee = 
                    StringUtils.mul(busSchedule.getPrice(), String.valueOf(num));
            tvQuan.setText("不使用优惠券");
            tvTotalPrice.setText(StringUtils.doubleTrans(totalFee));
        }

        tvTicketCount.setText("(共" + num + "人)");
    }
    
    /**
     * Stores the coupon picked on the coupon screen and recomputes. setTotalStyle may discard it
     * at once if the current total is below its minimum-use price.
     */
    public void onEvent(SelectCouponEvent event) {
    	mCouponEntity = event.getCouponEntity();
    	setTotalStyle();
    }

    /**
     * Queries coupons usable for the current totalFee. orderType values 1 to 4 map to coupon types
     * 2 to 5, and any other value, including the default 0, sends 0.
     */
    private void loadCoupon() {
        int couponType = 0;
        switch (this.orderType) {
            case 1:
                couponType = 2;
                break;
            case 2:
                couponType = 3;
                break;
            case 3:
                couponType = 4;
                break;
            case 4:
                couponType = 5;
                break;
        }
        mWebAPI.getCoupons(userInfo.getUserId(), totalFee, "APP",
                String.valueOf(couponType),
                busSchedule.getCustomerId(), String.valueOf(1), dialogTag, netErrorLisenterTag, new ResponseFactory<ArrayList<CouponEntity>>(
                new TypeReference<WebResult<ArrayList<CouponEntity>>>() { }) {
            @Override
            public void parseResponse(WebResult<ArrayList<CouponEntity>> response) {
                // Only a result code of "0000" is acted on. Any other reply is ignored here
                // without a message.
                if ("0000".equals(response.getResultCode())) {
                    // The list is cached even when empty. An empty cache fails the check in
                    // onClick, so the next tap queries again.
                    mCouponEntityArrayList = response.getObject();

                    if (mCouponEntityArrayList != null && mCouponEntityArrayList.size() > 0) {
                        Intent intent = new Intent(ConfirmOrderActivity.this, CouponActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isUser", true);
                        bundle.putParcelableArrayList("Coupons", mCouponEntityArrayList);
                        intent.putExtras(bundle);
                        startActivityWithAnim(intent);
                    } else {
                        CommonUtil.showToast(ConfirmOrderActivity.this, "没有可使用的优惠券");
                    }
                }
            }
        });
    }

    /**
     * Only single-selection events fill the contact. The name, phone and certificate number all
     * come from the same passenger.
     */
    public void onEvent(CheckPassengerEvent event) {
        if (event.isSingle()) {
            Passenger pickUpUser = event.getmPassenger();
            mContactName.setText(pickUpUser.getPassengerName());
            mContactPhone.setText(pickUpUser.getMobilePhone());
            certificate = pickUpUser.getCertificateNo();
        }
    }
    
    /**
     * Checks run in order, and the first failure shows its toast and returns false. The phone must
     * be present and pass StringUtils.isPhone.
     */
    private boolean validPost() {
        boolean ret = false;
        if (num == 0) {
            CommonUtil.showToast(this, "请设置要购买票数");
        } else if (StringUtils.isNullOrEmpty(mContactName.getText().toString())) {
            CommonUtil.showToast(this, "请输入联系人姓名");
        } else if (StringUtils.isNullOrEmpty(mContactPhone.getText().toString())) {
            CommonUtil.showToast(this, "请输入联系人手机");
        } else if (!StringUtils.isPhone(mContactPhone.getText().toString())) {
            CommonUtil.showToast(this, "请填写正确的手机号码");
        } else {
            ret = true;
        }
        return ret;
    }
    
    /**
     * Collects the order fields. The places and contact name are URL-encoded as UTF-8, while the
     * phone, count, codes and times are sent as they are.
     */
    private void submitOrder() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("scheduleCode", busSchedule.getScheduleCode());
            params.put("userId", userInfo.getUserId());
            params.put("startTime", startTime);
            // couponCode is sent only for a coupon that setTotalStyle kept, because any coupon
            // that failed its limit has already been set to null.
            if (mCouponEntity != null && !StringUtils.isNullOrEmpty(mCouponEntity.getCouponCode())) {
                params.put("couponCode", mCouponEntity.getCouponCode());
            }
            params.put("startPlace", URLEncoder.encode(startPlace, "UTF-8"));
            params.put("endPlace", URLEncoder.encode(endPlace, "UTF-8"));
            params.put("userName", URLEncoder.encode(mContactName.getText().toString(), "UTF-8"));
            params.put("mobilePhone", mContactPhone.getText().toString());
            params.put("count", String.valueOf(num));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mWebAPI.confirmBusOrder(params, dialogTag, netErrorLisenterTag, new ResponseFactory<BusOrder>(
                new TypeReference<WebResult<BusOrder>>() {
        }) {
            @Override
            public void parseResponse(WebResult<BusOrder> response) {
                // On success the reply must carry an order whose number is handed to the pay
                // screen.
                if ("0000".equals(response.getResultCode())) {
                    BusOrder orderinfo = response.getObject();
                    Intent intent = new Intent(ConfirmOrderActivity.this, BusPayActivity.class);
                    intent.putExtra("orderNo", orderinfo.getOrderNo());
                    startActivityWithAnim(intent);
                    // CREATE_ORDER_SUCCESS is posted before this screen finishes, so subscribers
                    // hear of the new order while the pay screen opens.
                    EventBus.getDefault().post(new BaseEvent(BaseEvent.CREATE_ORDER_SUCCESS));
                    finish();
                } else {
                    // On failure the server's message is shown and the pay button is enabled
                    // again, so the user can correct the input and retry.
                    mDialog.showDialog(response.getResultMsg());
                    mBtnPay.setEnabled(true);
                }
            }
        });
    }
}
