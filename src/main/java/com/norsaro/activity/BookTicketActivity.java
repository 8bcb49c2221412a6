/*
 * Runs the order form for one bus schedule. It shows the trip from the schedule, start city and
 * date passed in the Intent, collects passengers and a ticket collector, works out the total
 * price, and submits the order before opening the payment screen. Passenger choices, edits,
 * deletions and coupon picks come back through the onEvent handlers. Each handler changes the
 * shared passenger list, collector ID or coupon and then calls setTotalStyle, which recomputes
 * totalFee through countPrice and refreshes the price labels. bindViews must run before initData,
 * because initData writes into the views that bindViews looks up.
 */
package com.norsaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.CheckPassengerEvent;
import com.norsaro.event.DelPassengerEvent;
import com.norsaro.event.EditPassengerEvent;
import com.norsaro.event.SelectCouponEvent;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.Passenger;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.IdentityUtils;
import com.norsaro.utils.MyDataSetObserver;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.ClearEditText;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookTicketActivity extends BaseActivity {

    /* 车型 */
    private TextView tvCarType;
    /* 全价 */
    private TextView tvTicketPrice;
    /* 服务费 */
    private TextView tvServiceFee;
    /* 开车城市 */
    private TextView tvBecity;
    /* 开车车站 */
    private TextView tvBeStation;
    /* 开车时间 */
    private TextView tvTime;
    /* 到站城市 */
    private TextView tvEncity;
    /* 到站车站 */
    private TextView tvEnStation;
    /* 日期 */
    private TextView tvDay;
    /* 退票提示 */
    private TextView tvRefund_tips;
    private LinearLayout layout_addPassenger;
    private LinearLayout layout_Picker;
    private ImageButton imgbtnAddBuyer;
    private ListView listview;
    private TextView tvPicker;
    private ImageButton imgbtnAddPicker;
    private ClearEditText tvMobile;
    private ClearEditText tvIDCard;
    // 是否包含保险
    private CheckBox checkbox;
    private LinearLayout layout_showInstance;
    private TextView tvTicketCount;
    private TextView tvTotalPrice;
    private Button btnPay;
    // 优惠券
    private LinearLayout layoutQuan;
    private TextView tvQuan;

    // 携童票
    private LinearLayout layoutXieTong;
    private CheckBox cbXieTong;
    private LinearLayout layoutXTCount;
    private EditText tvXTCount;
    /**
     * Selected passengers, read by validPost, submitOrder and countPrice. The adapter keeps its
     * own reference set by reload, and a row delete makes this field point to the adapter's list.
     */
    private List<Passenger> listPasssenger = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Chosen coupon, with null meaning none. setTotalStyle clears it when no passengers remain,
     * and countPrice clears it when the total falls below its use limit.
     */
    private CouponEntity mCouponEntity;
    /**
     * Module URLs read from the "MODULES" config. Key "5" supplies the refund-rules page; the map
     * may be null, which the click handler checks.
     */
    HashMap<String, String> map;
    /**
     * Current ticket collector. In multi-select mode the first chosen passenger fills it only
     * while it is still null.
     */
    Passenger pickUpUser;
    /**
     * Last result of countPrice, sent with the coupon query so the coupons offered match the
     * current total.
     */
    String totalFee;
    /**
     * ID number of the collector, used by the edit and delete events to tell whether the changed
     * passenger is the collector.
     */
    String certificate;

    /**
     * Coupons cached after the first successful fetch; later taps reuse them unless the list came
     * back empty.
     */
    ArrayList<CouponEntity> mCouponEntityArrayList;
    private ScheduleInfo mScheduleInfo;
    private StartCity mStartCity;
    String date;
    private String startdate;
    private int flag;
    private AlertDialog explainDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookticket);
        // Both tags are handed to the web calls to route their loading dialog and network-error
        // callbacks to this screen.
        dialogTag = "BOOKTICKETACTIVITY";
        netErrorLisenterTag = "BOOKTICKETACTIVITY";
        bindTitleViews();
        mTvTitle.setText(R.string.write_order);
        mTvRight.setVisibility(View.GONE);
        map = new BaseConfig<>(this, "MODULES").getObject(new TypeReference<HashMap<String, String>>() {
        });
        Intent intent = getIntent();
        mScheduleInfo = intent.getParcelableExtra("ScheduleInfo");
        mStartCity=intent.getParcelableExtra("StartCity");
        date= intent.getStringExtra("startdate");
        // The regex strips a leading four-digit year and its dash from a year-month-day value,
        // leaving month-day, and then appends a space and the weekday text.
        startdate=date.replaceAll("[0-9]{4}-", "")+" "+ DateTimeUtil.getWeekStr(date);
        // Without a schedule the screen closes and returns before bindViews and initData, which
        // read mScheduleInfo; date is used above before this check.
        if (mScheduleInfo == null) {
            finish();
            return;
        }
        bindViews();
        initData();
        getUserInfo();
        // The web client is created last; loadCoupon and submitOrder use it only from later
        // clicks, after this assignment.
        mWebAPI = new WebAPI();
    }

    /**
     * 获取第一次出现的起始位置和结束位置
     */
    private int[] getIndex(String content, String c) {
        // Returns the start and end-exclusive offsets of the first match. When c is absent,
        // indexOf gives -1, so the pair becomes -1 and c.length()-1.
        return new int[]{content.indexOf(c), (content.indexOf(c) + c.length())};
    }

    /**
     * 页面数据的初始化
     */
    private void initData() {
        tvCarType.setText(mScheduleInfo.getVehicleTypeName());

        String uprice = String.format(getString(R.string.unit_rmb), mScheduleInfo.getFullPrice());
        SpannableStringBuilder style = new SpannableStringBuilder(uprice);
        // The first span sets the currency sign to 12dp. The second span colours the sign together
        // with the price digits, found by searching for them as one string in the formatted text.
        style.setSpan(new AbsoluteSizeSpan(CommonUtil.dip2px(this, 12)), getIndex(uprice, "¥")[0], getIndex(uprice, "¥")[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(0xFFFF5D48), getIndex(uprice, "¥" + mScheduleInfo.getFullPrice())[0], getIndex(uprice, "¥" + mScheduleInfo.getFullPrice())[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTicketPrice.setText(style);

        // The fee line appears only for a non-empty value that parses above zero; parseDouble
        // throws on non-numeric text.
        if (!StringUtils.isNullOrEmpty(mStartCity.getServiceFee()) && Double.parseDouble(mStartCity.getServiceFee())>0) {
            tvServiceFee.setText(String.format(getString(R.string.service_fee_unit), mStartCity.getServiceFee()));
            tvServiceFee.setVisibility(View.VISIBLE);
        }

        tvBecity.setText(mStartCity.getName());
        tvBeStation.setText(mScheduleInfo.getStartStationName());
        tvTime.setText(mScheduleInfo.getStartTime());
        tvEncity.setText(mScheduleInfo.getEndCityName());
        tvEnStation.setText(mScheduleInfo.getEndStationName());
        tvDay.setText(startdate);

        // The insurance row is shown and pre-checked only for contract status 1 with a zero
        // insurance fee. INVISIBLE keeps its space, and the unchecked box then makes submitOrder
        // pass the city insurance fee for each passenger.
        if (mStartCity.getContractStatus()==1&&mStartCity.getBaoXianFee()==0) {
            layout_showInstance.setVisibility(View.VISIBLE);
            checkbox.setChecked(true);
            layout_showInstance.setOnClickListener(this);
        }else{
            layout_showInstance.setVisibility(View.INVISIBLE);
            checkbox.setChecked(false);
        }
        if(mScheduleInfo.getIsSupportChildTicket()==1){
            layoutXieTong.setVisibility(View.VISIBLE);
        }else{
            layoutXieTong.setVisibility(View.GONE);
        }
        // With no passengers yet, this hides the coupon row and shows the total as " 0.0".
        setTotalStyle();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        tvCarType=(TextView)findViewById(R.id.tvCarType);
        tvTicketPrice=(TextView)findViewById(R.id.tvTicketPrice);
        tvServiceFee=(TextView)findViewById(R.id.tvServiceFee);
        tvBecity=(TextView)findViewById(R.id.tvBecity);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvEncity = (TextView) findViewById(R.id.tvEncity);
        tvBeStation = (TextView) findViewById(R.id.tvBeStation);
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvEnStation=(TextView)findViewById(R.id.tvEnStation);
        tvRefund_tips=(TextView)findViewById(R.id.tvRefund_tips);
        layout_addPassenger=(LinearLayout)findViewById(R.id.layout_addPassenger);
        layout_Picker=(LinearLayout)findViewById(R.id.layout_Picker);
        imgbtnAddBuyer=(ImageButton)findViewById(R.id.imgbtnAddBuyer);
        listview=(ListView)findViewById(R.id.list);
        tvPicker=(TextView)findViewById(R.id.tvPicker);
        imgbtnAddPicker=(ImageButton)findViewById(R.id.imgbtnAddPicker);
        tvMobile=(ClearEditText)findViewById(R.id.tvMobile);
        checkbox=(CheckBox)findViewById(R.id.checkbox);
        layout_showInstance=(LinearLayout)findViewById(R.id.layout_showInstance);
        tvTicketCount=(TextView)findViewById(R.id.tvTicketCount);
        tvTotalPrice=(TextView)findViewById(R.id.tvTotalPrice);
        btnPay=(Button)findViewById(R.id.btnPay);
        layoutQuan = (LinearLayout) findViewById(R.id.layoutQuan);
        tvQuan = (TextView) findViewById(R.id.tvQuan);

        layoutXieTong=(LinearLayout)findViewById(R.id.layoutXieTong);
        cbXieTong=(CheckBox)findViewById(R.id.cbXieTong);
        layoutXTCount=(LinearLayout)findViewById(R.id.layoutXTCount);
        tvXTCount=(EditText)findViewById(R.id.tvXTCount);
        tvIDCard=(ClearEditText)findViewById(R.id.tvIDCard);

        mAdapter=new Adapter(this);
        // MyDataSetObserver receives the change notifications sent by reload and by row deletion,
        // so the ListView is adjusted each time the list changes.
        mAdapter.registerDataSetObserver(new MyDataSetObserver(listview));
        listview.setAdapter(mAdapter);
        imgbtnAddBuyer.setOnClickListener(this);
        imgbtnAddPicker.setOnClickListener(this);
        layout_addPassenger.setOnClickListener(this);
        layout_Picker.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        tvRefund_tips.setOnClickListener(this);
        layoutQuan.setOnClickListener(this);
        // Checking shows the child-count field preset to 1. Unchecking hides it and writes 0, so
        // submitOrder's greater-than-zero test leaves childCount out.
        cbXieTong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    layoutXTCount.setVisibility(View.VISIBLE);
                    tvXTCount.setText("1");
                }else{
                    layoutXTCount.setVisibility(View.GONE);
                    tvXTCount.setText("0");
                }
            }
        });
    }
    private void showDialog(){
        // The layout is set on the window after show(), replacing the builder's default content,
        // so the tip views can only be looked up after that call.
        explainDialog = new AlertDialog.Builder(this)
                .create();
        explainDialog.show();
        explainDialog.getWindow().setContentView(R.layout.dialog_bjp);

        TextView tip1=(TextView)explainDialog.getWindow().findViewById(R.id.tip_1);
        TextView tip2=(TextView)explainDialog.getWindow().findViewById(R.id.tip_2);
        tip1.setText("全价票（全价票：成人及身高超过1.5米的儿童乘车购买全票）");
        tip2.setText("半价票（身高1.20-1.50米的儿童乘车购买儿童票(半价)。革命伤残军人、因公致残的人民警察分别凭《中华人民共和国残疾军人证》、《中华人民共和国伤残人民警察证》购买优待票，即半价票，享受全价票待遇。）");
        // Clearing ALT_FOCUSABLE_IM lets the dialog window take input-method focus.
        explainDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        explainDialog.getWindow().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainDialog.dismiss();
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_addPassenger:
            case R.id.imgbtnAddBuyer:
                Intent intent = new Intent(this, PassengersActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<Passenger> arrayList = (ArrayList<Passenger>) listPasssenger;
                bundle.putParcelableArrayList("SELECTPASSENGER", arrayList);
                // FROM_BOOK 3 opens the passenger screen in passenger mode with the current
                // selection. The collector path below passes 4 together with the current collector
                // ID.
                bundle.putInt("FROM_BOOK", 3);
                intent.putExtras(bundle);
                startActivityWithAnim(intent);
                break;
            case R.id.layout_Picker:
            case R.id.imgbtnAddPicker:
                Intent intent1 = new Intent(this, PassengersActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("PICK_NAME", certificate);
                bundle1.putInt("FROM_BOOK", 4);
                intent1.putExtras(bundle1);
                startActivityWithAnim(intent1);
                break;
            case R.id.layoutQuan:
                // Coupons are fetched only while the cache is null or empty; otherwise the cached
                // list goes straight to the coupon screen.
                if(mCouponEntityArrayList==null||mCouponEntityArrayList.size()==0) {
                    loadCoupon();
                }else{
                    Intent intentQuan = new Intent(this, CouponActivity.class);
                    Bundle bundleQuan = new Bundle();
                    bundleQuan.putBoolean("isUser", true);
                    bundleQuan.putParcelableArrayList("Coupons", mCouponEntityArrayList);
                    intentQuan.putExtras(bundleQuan);
                    startActivityWithAnim(intentQuan);
                }
                break;
            case R.id.tvRefund_tips:
                if (map != null) {
                    Intent intentEntrustAgreement = new Intent(this, Html5Activity.class);
                    intentEntrustAgreement.putExtra("URL", map.get("5"));
                    startActivityWithAnim(intentEntrustAgreement);
                }
                break;
            case R.id.layout_showInstance:
                // Tapping anywhere on the insurance row toggles the box.
                checkbox.setChecked(!checkbox.isChecked());
                break;
            case R.id.btnPay:
                if (!validPost())
                    break;
                // Disabling the button blocks repeated submits while the request runs. It is
                // re-enabled only when the server returns a non-success code; on success the
                // activity finishes.
                btnPay.setEnabled(false);
                submitOrder();
                break;
        }
    }

    /*获取优惠券*/
    private void loadCoupon() {
        // Passes totalFee from the last countPrice call, so the coupons requested fit the price
        // currently shown.
        mWebAPI.getCoupons(userInfo.getUserId(), totalFee,
                "APP", String.valueOf(1), 0, String.valueOf(1), dialogTag, netErrorLisenterTag,
                new ResponseFactory<ArrayList<CouponEntity>>(new TypeReference<WebResult<ArrayList<CouponEntity>>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<ArrayList<CouponEntity>> response) {
                        // "0000" marks success; any other result code leaves the cache and screen
                        // unchanged.
                        if ("0000".equals(response.getResultCode())) {
                            mCouponEntityArrayList = response.getObject();
                            if (mCouponEntityArrayList != null && mCouponEntityArrayList.size() > 0) {
                                Intent intent = new Intent(BookTicketActivity.this, CouponActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isUser", true);
                                bundle.putParcelableArrayList("Coupons", mCouponEntityArrayList);
                                intent.putExtras(bundle);
                                startActivityWithAnim(intent);
                            } else {
                                // An empty result is cached as empty, so the next tap on the
                                // coupon row fetches again.
                                CommonUtil.showToast(BookTicketActivity.this,"没有可使用的优惠券");

                            }
                        }
                    }
                });
    }

    /**
     * 下单
     */
    private void submitOrder() {
        Map<String, String> params = new HashMap<>();
        try {
            String count = "";
            int countNumber=0;
            for (Passenger passenger : listPasssenger) {
                // Each passenger serializes itself. When the insurance box is checked the fee
                // passed is 0, otherwise the city's insurance fee; the strings are joined with
                // nothing between them.
                count += passenger.toString(checkbox.isChecked(),checkbox.isChecked()?0:mStartCity.getBaoXianFee());
                if(passenger.getUserType()==1){
                    countNumber++;
                }
            }
            params.put("passengerInfo", count);
            if (!StringUtils.isNullOrEmpty(mScheduleInfo.getScheduleId()))
                params.put("scheduleId", mScheduleInfo.getScheduleId());
            params.put("mobilePhone", tvMobile.getText().toString());
            // count holds only full-fare passengers. Example: three passengers with one half fare
            // gives count 2 and, when half tickets are supported, halfCount 1.
            params.put("count", String.valueOf(listPasssenger.size()-countNumber));
            params.put("userId", userInfo.getUserId());
            if (mCouponEntity != null && !StringUtils.isNullOrEmpty(mCouponEntity.getCouponCode()))
                params.put("couponCode", mCouponEntity.getCouponCode());
            if(!StringUtils.isNullOrEmpty(tvIDCard.getText().toString()))
                params.put("certificateNo", tvIDCard.getText().toString());
            if(!StringUtils.isNullOrEmpty(tvPicker.getText().toString()))
                params.put("realName", URLEncoder.encode(tvPicker.getText().toString(), "UTF-8"));
            // childCount is sent only when the box is checked, the schedule supports child
            // tickets, and the field parses as an integer above zero.
            if (cbXieTong.isChecked() && mScheduleInfo.getIsSupportChildTicket() == 1&&!StringUtils.isNullOrEmpty(tvXTCount.getText().toString())&&Integer.parseInt(tvXTCount.getText().toString())>0) {
                params.put("childCount",tvXTCount.getText().toString());
            }
            if(mScheduleInfo.getIsSupportHalfTicket()==1&&countNumber>0) {
                params.put("halfCount",String.valueOf(countNumber));
            }
            params.put("certificateType","01");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mWebAPI.applyOrder(params, dialogTag,
                new ResponseFactory<OrderInfo>(new TypeReference<WebResult<OrderInfo>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<OrderInfo> response) {
                        // On success the payment screen receives the new order's ID.
                        if ("0000".equals(response.getResultCode())) {
                            OrderInfo orderinfo = response.getObject();
                            Intent intent = new Intent(BookTicketActivity.this, PayActivity.class);
                            intent.putExtra("orderId", orderinfo.getOrderId());
                            startActivityWithAnim(intent);
                            // Posted before finish so other subscribers can react to the new
                            // order; CREATE_ORDER_SUCCESS is the flag those subscribers match on.
                            EventBus.getDefault().post(new BaseEvent(BaseEvent.CREATE_ORDER_SUCCESS));
                            finish();
                        } else {
                            // On failure the server message is shown and the button is re-enabled
                            // so the user can retry.
                            mDialog.showDialog(response.getResultMsg());
                            btnPay.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * 表单验证
     */
    private boolean validPost() {
        // Checks run in order and stop at the first failure, which shows its own toast.
        boolean b = true;
        if (listPasssenger == null || listPasssenger.size() == 0) {
            b = false;
            CommonUtil.showToast(this, "请添加乘客");
        } else if (StringUtils.isNullOrEmpty(tvPicker.getText().toString())) {
            b = false;
            CommonUtil.showToast(this, "请填写取票人");
        }else if (StringUtils.isNullOrEmpty(tvIDCard.getText().toString())) {
            b = false;
            CommonUtil.showToast(this,"请填写取票人身份证号码");
        }else if (!IdentityUtils.checkIDCard(tvIDCard.getText().toString().toUpperCase())) {
            b = false;
            CommonUtil.showToast(this, "请填写正确的取票人身份证号码");
        } else if (StringUtils.isNullOrEmpty(tvMobile.getText().toString()) || !StringUtils.isPhone(tvMobile.getText().toString())) {
            b = false;
            CommonUtil.showToast(this, "请填写正确的取票手机");
        }
        return b;
    }


    private void setTotalStyle() {
        // The coupon row is shown only while there are passengers; emptying the list also drops
        // the chosen coupon.
        if(listPasssenger!=null&&listPasssenger.size()>0){
            layoutQuan.setVisibility(View.VISIBLE);
        }else{
            layoutQuan.setVisibility(View.GONE);
            mCouponEntity=null;
        }
        // countPrice also rewrites the total and coupon labels, so every list change refreshes the
        // screen through this call.
        totalFee=countPrice(listPasssenger);
        tvTicketCount.setText("(共" + (listPasssenger == null ? "0" : String.valueOf(listPasssenger.size())) + "人)");
    }

    /**
     * 乘客列表适配器
     */
    private class Adapter extends BaseAdapter {

        /**
         * Set only by reload; until then it is null and getCount returns 0.
         */
        List<Passenger> datas;
        private Context mContext;

        public Adapter(Context mContext) {
            super();
            this.mContext = mContext;
        }

        public void reload(List<Passenger> list) {
            datas = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Passenger getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_users_list, parent, false);
                holder = new ViewHolder();
                holder.imgDel = (ImageView) convertView.findViewById(R.id.imgDel);
                holder.layout_contain = (LinearLayout) convertView.findViewById(R.id.layout_contain);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvIdCard = (TextView) convertView.findViewById(R.id.tvIdCard);
                holder.tvUserType = (TextView) convertView.findViewById(R.id.tvUserType);
                holder.tvInsurance = (TextView) convertView.findViewById(R.id.tvInsurance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Passenger item = getItem(position);
            // The delete handler removes the item at the position captured when the row was bound.
            // It then points the activity's list at datas so both refer to the same object, and
            // recomputes totals.
            holder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datas.remove(position);
                    listPasssenger = datas;
                    setTotalStyle();
                    notifyDataSetChanged();
                }
            });
            // A row tap opens the edit screen with the passenger and the city's insurance data;
            // the edited passenger is handled by onEvent(EditPassengerEvent).
            holder.layout_contain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BookTicketActivity.this, EditPassengersActivity.class);
                    intent.putExtra("FROM_BOOK", true);
                    intent.putExtra("PASSENGER", item);
                    intent.putExtra("Insuranceprice", mStartCity.getBaoXianFee());
                    intent.putExtra("ContractStatus", mStartCity.getContractStatus());
                    intent.putExtra("EDITTYPE", 1);
                    startActivityWithAnim(intent);
                }
            });
            // The insurance note appears only when the city names an insurer and its fee is above
            // zero.
            if(!StringUtils.isNullOrEmpty(mStartCity.getInsuranceCompany())&&mStartCity.getBaoXianFee()>0){
                holder.tvInsurance.setVisibility(View.VISIBLE);
            }else{
                holder.tvInsurance.setVisibility(View.GONE);
            }
            holder.tvInsurance.setText(String.format(getString(R.string.insurance_info), mStartCity.getBaoXianFee(),item.getInstancenum()));
            holder.tvName.setText(item.getPassengerName());
            holder.tvIdCard.setText(item.getCertificateNo());
            // userType 0 means full fare; any other value shows as half fare, matching the count
            // of type 1 in countPrice and submitOrder.
            if (item.getUserType() == 0) {
                holder.tvUserType.setText("全价票");
            }else{
                holder.tvUserType.setText("半价票");
            }
            // The ticket-type picker is wired only when the schedule's child-ticket flag is 1.
            if(mScheduleInfo.getIsSupportChildTicket()==1) {
                holder.tvUserType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OptionsPickerView optionsPickerView = new OptionsPickerView<>(BookTicketActivity.this);
                        final ArrayList<String> strings = new ArrayList<>();
                        strings.add("全价票");
                        strings.add("半价票");
                        optionsPickerView.setPicker(strings);
                        optionsPickerView.setCyclic(false);
                        optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {
                                holder.tvUserType.setText(strings.get(options1));
                                // The picked index, 0 or 1, is stored directly as userType. It is
                                // written through listPasssenger at the adapter position, which
                                // assumes both lists hold the same items in the same order.
                                listPasssenger.get(position).setUserType(options1);
                                // The new total is kept, so the coupons asked for next fit it.
                                totalFee=countPrice(listPasssenger);
                                if(strings.get(options1).equals("半价票")){
                                    showDialog();
                                }
                            }
                        });
                        optionsPickerView.show();
                    }
                });
            } else {
                // Without the picker the label loses its drawables and click handling, so it reads
                // as plain text.
                holder.tvUserType.setCompoundDrawables(null, null, null, null);
                holder.tvUserType.setOnClickListener(null);
                holder.tvUserType.setClickable(false);
            }
            // The ticket-type label is hidden entirely when the schedule's half-ticket flag is 0.
            if(mScheduleInfo.getIsSupportHalfTicket()==0){
                holder.tvUserType.setVisibility(View.GONE);
            }else{
                holder.tvUserType.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches a row's views in the view tag, so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            private ImageView imgDel;
            private LinearLayout layout_contain;
            private TextView tvName;
            private TextView tvIdCard;
            private TextView tvUserType;
            private TextView tvInsurance;


        }
    }

    /**
     * 计算总价，并刷新总价和优惠券的显示
     */
    private String countPrice(List<Passenger> list) {
        String price;
        // countbx sums each passenger's insurance count. The service fee below is multiplied by
        // this sum rather than by the passenger count.
        int countbx = 0;
        int countNumber=0;
        if (list != null && list.size() != 0) {
            for (Passenger passenger : list) {
                countbx += passenger.getInstancenum();
                if(passenger.getUserType()==1){
                    countNumber++;
                }
            }
            //更新服务费
            float serviceFee=0;
            if(!StringUtils.isNullOrEmpty(mStartCity.getServiceFee())){
                serviceFee=countbx*Float.parseFloat(mStartCity.getServiceFee());
            }
            if (mCouponEntity != null&& !StringUtils.isNullOrEmpty(mCouponEntity.getPrice())) {
                // The coupon applies only when the pre-discount total (full fares for non-half
                // passengers, half fares, insurance and service fee) reaches the coupon's
                // LimitUsePrice; otherwise the total is shown without it and the label reads as
                // unused. Example: 2 full at 50, 1 half at 25, no insurance or fee gives 125, so a
                // coupon with limit 100 and price 10 yields 115. Below the limit the coupon is
                // dropped, so the order is not sent with it.
                if(Double.parseDouble(mScheduleInfo.getFullPrice())*(list.size()-countNumber)+Double.parseDouble(mScheduleInfo.getHalfPrice())*countNumber + (mStartCity.getBaoXianFee()) * countbx+serviceFee-Double.parseDouble(mCouponEntity.getLimitUsePrice())>=0) {
                    price = StringUtils.Keepadecimal(Double.parseDouble(mScheduleInfo.getFullPrice())*(list.size()-countNumber)+Double.parseDouble(mScheduleInfo.getHalfPrice())*countNumber + (mStartCity.getBaoXianFee()) * countbx+serviceFee-Double.parseDouble(mCouponEntity.getPrice()));
                    tvQuan.setText(mCouponEntity.getPrice() + "元");
                    // A discounted total of zero or below is displayed as String.valueOf(0.00),
                    // which is "0.0". The returned price string keeps the computed value.
                    if(Double.parseDouble(mScheduleInfo.getFullPrice())*(list.size()-countNumber)+Double.parseDouble(mScheduleInfo.getHalfPrice())*countNumber + (mStartCity.getBaoXianFee()) * countbx+serviceFee-Double.parseDouble(mCouponEntity.getPrice())>0) {
                        tvTotalPrice.setText(StringUtils.doubleTrans(price));
                    }else{
                        tvTotalPrice.setText(String.valueOf(0.00));
                    }
                }else{
                    price = StringUtils.Keepadecimal(Double.parseDouble(mScheduleInfo.getFullPrice())*(list.size()-countNumber)+Double.parseDouble(mScheduleInfo.getHalfPrice())*countNumber + (mStartCity.getBaoXianFee()) * countbx+serviceFee);
                    tvTotalPrice.setText(StringUtils.doubleTrans(price));
                    tvQuan.setText("不使用优惠券");
                    mCouponEntity=null;
                }
            } else {
                // Without a coupon, the total is full fares plus half fares plus insurance plus
                // service fee, rounded by Keepadecimal.
                price = StringUtils.Keepadecimal(Double.parseDouble(mScheduleInfo.getFullPrice())*(list.size()-countNumber)+Double.parseDouble(mScheduleInfo.getHalfPrice())*countNumber + (mStartCity.getBaoXianFee()) * countbx+serviceFee);
                tvTotalPrice.setText(StringUtils.doubleTrans(price));
                tvQuan.setText("不使用优惠券");
            }
        } else {
            // An empty or null list returns " 0.0", with a leading space, as the total.
            price = " 0.0";
            tvTotalPrice.setText(price);
            tvQuan.setText("不使用优惠券");
        }
        return price;
    }

    /**
     * 编辑乘客
     */
    public void onEvent(EditPassengerEvent event) {
        Passenger mPassenger = event.getPassenger();
        for (Passenger passenger : listPasssenger) {
            // Matching is by passenger ID. Only insurance count, phone, ID number and name are
            // copied, so the ticket type chosen here is kept.
            if (!passenger.getPassengerId().equals(mPassenger.getPassengerId())) continue;
            // The collector is matched by the ID number from before the edit, which may change it.
            boolean isPicker = certificate != null && certificate.equals(passenger.getCertificateNo());
            passenger.setInstancenum(mPassenger.getInstancenum());
            passenger.setMobilePhone(mPassenger.getMobilePhone());
            passenger.setCertificateNo(mPassenger.getCertificateNo());
            passenger.setPassengerName(mPassenger.getPassengerName());
            mAdapter.reload(listPasssenger);
            //如果选中的是取票人,要修改取票人信息
            if(isPicker){
                    certificate = mPassenger.getCertificateNo();
                    tvPicker.setText(mPassenger.getPassengerName());
                    tvMobile.setText(mPassenger.getMobilePhone());
                    tvIDCard.setText(certificate);

            }
            // Recomputing is needed because the insurance count, and with it the insurance and
            // service fee, may have changed.
            setTotalStyle();
            break;
        }
    }

    /**
     * 删除乘客
     */
    public void onEvent(DelPassengerEvent event) {
        Passenger mPassenger = event.getPassenger();
        // Removing through the iterator avoids a ConcurrentModificationException. The break stops
        // at the first matching ID.
        Iterator<Passenger> iterator = listPasssenger.iterator();
        while (iterator.hasNext()) {
            Passenger passenger = iterator.next();
            if (!passenger.getPassengerId().equals(mPassenger.getPassengerId())) continue;
            iterator.remove();
            mAdapter.reload(listPasssenger);
            // The collector is matched by the deleted passenger's ID number. When it matches, the
            // collector's name and phone are cleared and the collector is forgotten.
            if(certificate != null && certificate.equals(mPassenger.getCertificateNo())){
                    tvPicker.setText("");
                    tvMobile.setText("");
                    certificate = null;
                    pickUpUser = null;

            }
            setTotalStyle();
            break;
        }
    }

    /**
     * 从乘客页面返回乘客的列表
     */
    public void onEvent(CheckPassengerEvent event) {
        if (event.isSingle()) {
            // A single selection sets only the collector; its ID lets edit and delete events find it.
            pickUpUser = event.getmPassenger();
            certificate = pickUpUser.getCertificateNo();
            tvPicker.setText(pickUpUser.getPassengerName());
            tvMobile.setText(pickUpUser.getMobilePhone());
            tvIDCard.setText(pickUpUser.getCertificateNo());
            tvPicker.setTextColor(getResources().getColor(R.color.c_333333));
        } else {
            // In multi-select mode the first passenger becomes the collector only when none has
            // been chosen yet.
            if (pickUpUser == null) {
                pickUpUser = event.getList().get(0);
                tvPicker.setText(pickUpUser.getPassengerName());
                tvMobile.setText(pickUpUser.getMobilePhone());
                tvIDCard.setText(pickUpUser.getCertificateNo());
                certificate = pickUpUser.getCertificateNo();
                tvPicker.setTextColor(getResources().getColor(R.color.c_333333));
            }
            // The selection is copied into the existing list object, so references to it stay
            // valid, while the adapter is reloaded with the event's own list.
            listPasssenger.clear();
            listPasssenger.addAll(event.getList());
            mAdapter.reload(event.getList());
            setTotalStyle();
        }
    }
    /*选择优惠券返回event*/
    public void onEvent(SelectCouponEvent event) {
        // setTotalStyle runs countPrice, which drops this coupon again if the current total is
        // below its use limit.
        mCouponEntity=event.getCouponEntity();
        setTotalStyle();
    }
}
