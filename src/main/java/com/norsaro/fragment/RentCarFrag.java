/*
 * Runs the charter-bus booking form from first input to order submission. On creation it sets
 * default times and fetches the advance-booking hours, the notice and the agreement text. A change
 * in person count fetches bus types, and each change to route, times, trip type or bus type goes
 * through calculatePrice. That method voids the old price and coupon via clearPrice and asks the
 * server again only once the route and a bus type are known. priceSeq and the person-count check
 * drop responses that newer input has overtaken. submit validates fields in a fixed order and
 * needs a price before confirmOrder sends the order and opens payment.
 */
package com.norsaro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.activity.BusPayActivity;
import com.norsaro.activity.CouponActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectCouponEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.model.BusType;
import com.norsaro.model.BusTypeEntity;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.RentBusOrder;
import com.norsaro.model.RentInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 我要包车：填写行程、人数、车型、联系人、发票和优惠券，算出价格后提交包车订单，成功后转到支付页面
 */
public class RentCarFrag extends BaseFrag implements View.OnClickListener {

    /**
     * Both tags are sent to SelectDateActivity and come back in SelectDayEvent, which tells a
     * start-date pick from a return-date pick; events with any other tag are ignored here.
     */
    private static final String START_DAY_TAG = "RentCarFrag_start";
    private static final String BACK_DAY_TAG = "RentCarFrag_back";
    // 包车的优惠券类型，与包车订单的班次类型 9 相同
    private static final String COUPON_TYPE = "9";

    private EditText etStartCity, etStartPlace, etEndCity, etArrivalPlace, etPersonCount;
    private EditText etContactName, etContactPhone, etInvoiceTitle, etRecipients, etAddress;
    private TextView tvStartDate, tvBackDate, tvBusType, tvPrice, tvCoupon, tvAheadHour, tvPhone, tvNotice;
    private Spinner spStartHour, spBackHour;
    private RadioButton rbReturn;
    private LinearLayout layout_back, layout_invoice;
    private CheckBox cbInvoice, cbAgree;

    // 出发和返程时间，只用到整点
    private Calendar startTime, backTime;
    // 需提前预订的小时数，来自 getAheadHour
    private int beforeHour;
    /**
     * Refilled from each bus-type response; busType points at one of these elements, and
     * chooseBusType relies on that identity to mark the current choice.
     */
    private List<BusType> busTypes = new ArrayList<BusType>();
    /**
     * Code of the recommended type for the current person count, or null before a response
     * arrives.
     */
    private String recommended;
    private BusType busType;
    // 服务器算出的价格，表单改动后为 null
    private String price;
    // 每次改动加一，过时的算价结果不再显示
    private int priceSeq;
    /**
     * The chosen coupon; it is cleared together with the price, since loadCoupon sends the price
     * when it lists coupons.
     */
    private CouponEntity mCouponEntity;
    /**
     * Agreement text shown for tvAgree; null until loadAgree gets an answer.
     */
    private String agreeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialogTag is passed with the coupon and order requests.
        dialogTag = "RentCarFrag";
        // Loaded here so that setContact in onCreateView can prefill the contact fields.
        getUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_rentcar, null);
        bindTitleViews();
        mTvTitle.setText(R.string.title_baoche);
        mTvRight.setText(R.string.title_my_recentcar);
        mLayout_right.setOnClickListener(this);
        bindViews();
        setContact();
        // Worked example with beforeHour still 0: at 14:20 the earliest start is 14:20, so the
        // default becomes 15:00 today.
        startTime = defaultStartTime();
        // A clone, so the two Calendars change independently; sharing one object would move the
        // return time with every start-time change.
        backTime = (Calendar) startTime.clone();
        backTime.add(Calendar.DAY_OF_MONTH, 1);
        // setSelection can fire the spinner listeners; their same-hour check keeps this from
        // voiding the price.
        showTimes();
        // Answers to these three requests arrive through their callbacks; loadRentInfo may move
        // the start time once beforeHour is known.
        loadRentInfo();
        loadNotice();
        loadAgree();
        return view;
    }

    private void bindViews() {
        etStartCity = (EditText) view.findViewById(R.id.etStartCity);
        etStartPlace = (EditText) view.findViewById(R.id.etStartPlace);
        etEndCity = (EditText) view.findViewById(R.id.etEndCity);
        etArrivalPlace = (EditText) view.findViewById(R.id.etArrivalPlace);
        etPersonCount = (EditText) view.findViewById(R.id.etPersonCount);
        etContactName = (EditText) view.findViewById(R.id.etContactName);
        etContactPhone = (EditText) view.findViewById(R.id.etContactPhone);
        etInvoiceTitle = (EditText) view.findViewById(R.id.etInvoiceTitle);
        etRecipients = (EditText) view.findViewById(R.id.etRecipients);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        tvStartDate = (TextView) view.findViewById(R.id.tvStartDate);
        tvBackDate = (TextView) view.findViewById(R.id.tvBackDate);
        tvBusType = (TextView) view.findViewById(R.id.tvBusType);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvCoupon = (TextView) view.findViewById(R.id.tvCoupon);
        tvAheadHour = (TextView) view.findViewById(R.id.tvAheadHour);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvNotice = (TextView) view.findViewById(R.id.tvNotice);
        spStartHour = (Spinner) view.findViewById(R.id.spStartHour);
        spBackHour = (Spinner) view.findViewById(R.id.spBackHour);
        rbReturn = (RadioButton) view.findViewById(R.id.rbReturn);
        layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
        layout_invoice = (LinearLayout) view.findViewById(R.id.layout_invoice);
        cbInvoice = (CheckBox) view.findViewById(R.id.cbInvoice);
        cbAgree = (CheckBox) view.findViewById(R.id.cbAgree);

        tvStartDate.setOnClickListener(this);
        tvBackDate.setOnClickListener(this);
        view.findViewById(R.id.layout_bus_type).setOnClickListener(this);
        view.findViewById(R.id.layout_coupon).setOnClickListener(this);
        view.findViewById(R.id.tvAgree).setOnClickListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);

        // Spinner position equals hour of day, from 00:00 at position 0 to 23:00 at 23, so the
        // listener and showTimes treat positions as hours directly.
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = String.format(Locale.CHINA, "%02d:00", i);
        }
        // true ties this spinner to startTime, false ties the other one to backTime.
        setHourSpinner(spStartHour, hours, true);
        setHourSpinner(spBackHour, hours, false);

        ((RadioGroup) view.findViewById(R.id.rgIsBack)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Switching between one-way and return changes whether backTime matters,
                        // so the price is calculated again.
                        layout_back.setVisibility(rbReturn.isChecked() ? View.VISIBLE : View.GONE);
                        calculatePrice();
                    }
                });
        cbInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only visibility changes here: the invoice choice does not touch the price, and
                // submit checks the invoice fields only while this box is checked.
                layout_invoice.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // 改动地点时旧价格作废，离开输入框时若还没有价格就重新计算
        EditText[] places = {etStartCity, etStartPlace, etEndCity, etArrivalPlace};
        // A keystroke in a place field only voids the price; the request waits until the field
        // loses focus with no price, so typing alone sends nothing to the server.
        for (EditText et : places) {
            et.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    clearPrice();
                }
            });
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && price == null) {
                        calculatePrice();
                    }
                }
            });
        }
        // 人数变化后重新取推荐车型
        etPersonCount.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // loadBusType clears the current bus type and price before it asks, so an old
                // choice cannot outlive the count it was made for.
                loadBusType();
            }
        });
    }

    private void setHourSpinner(Spinner spinner, String[] hours, final boolean start) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, hours);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The field is read at selection time, because loadRentInfo may have replaced
                // startTime or backTime with a new Calendar.
                Calendar c = start ? startTime : backTime;
                // Same-hour selections, such as those caused by showTimes setting the spinner, are
                // ignored so they do not void the price.
                if (c.get(Calendar.HOUR_OF_DAY) != position) {
                    c.set(Calendar.HOUR_OF_DAY, position);
                    calculatePrice();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // 用登录用户的真实姓名和手机号填写空着的联系人
    private void setContact() {
        if (userInfo == null) {
            return;
        }
        // Fields the user has already filled are left alone; the real name is URL-decoded after
        // trimming, and if decoding throws, the raw value is used instead.
        if (StringUtils.isNullOrEmpty(etContactName) && !StringUtils.isNullOrEmpty(userInfo.getRealName())) {
            try {
                etContactName.setText(URLDecoder.decode(userInfo.getRealName().trim(), "utf-8"));
            } catch (Exception e) {
                etContactName.setText(userInfo.getRealName());
            }
        }
        // The user name serves as the phone number only when it passes isMobileNO.
        if (StringUtils.isNullOrEmpty(etContactPhone) && StringUtils.isMobileNO(userInfo.getUserName())) {
            etContactPhone.setText(userInfo.getUserName());
        }
    }

    // ---------------------------------------------时间--------------------------------
    // 最早可出发的时间：现在加上需提前的小时数
    private Calendar minStartTime() {
        // Not rounded: with beforeHour 4 at 14:20 this returns 18:20 on the same day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, beforeHour);
        return c;
    }

    // 默认出发时间：最早可出发时间之后的第一个整点
    private Calendar defaultStartTime() {
        // One hour is added before minutes and smaller fields are cut, so the result is always
        // later than minStartTime: 18:20 gives 19:00, and exactly 18:00 also gives 19:00.
        Calendar c = minStartTime();
        c.add(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private void showTimes() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        tvStartDate.setText(format.format(startTime.getTime()));
        tvBackDate.setText(format.format(backTime.getTime()));
        // The spinner position is the hour, so HOUR_OF_DAY selects the matching entry directly.
        spStartHour.setSelection(startTime.get(Calendar.HOUR_OF_DAY));
        spBackHour.setSelection(backTime.get(Calendar.HOUR_OF_DAY));
    }

    private String formatTime(Calendar c) {
        // Used in requests and messages; start and return times always have zero minutes here,
        // while minStartTime keeps its real minutes in the submit warning.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(c.getTime());
    }

    private void selectDate(Calendar c, String tag) {
        Intent intent = new Intent(activity, SelectDateActivity.class);
        intent.putExtra("y", String.valueOf(c.get(Calendar.YEAR)));
        // Calendar months start at 0, so March is sent as 3.
        intent.putExtra("m", String.valueOf(c.get(Calendar.MONTH) + 1));
        intent.putExtra("d", String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        intent.putExtra("Predate", 30);
        // The tag comes back in SelectDayEvent and decides which Calendar the pick updates.
        intent.putExtra("tag", tag);
        activity.startActivityWithAnim(intent);
    }

    public void onEvent(SelectDayEvent event) {
        Calendar c;
        if (START_DAY_TAG.equals(event.getTag())) {
            c = startTime;
        } else if (BACK_DAY_TAG.equals(event.getTag())) {
            c = backTime;
        } else {
            return;
        }
        // 日期页面的月份从 1 开始
        c.set(Integer.parseInt(event.getYear()), Integer.parseInt(event.getMonth()) - 1,
                Integer.parseInt(event.getDay()));
        // set(year, month, day) leaves the hour untouched, so a date pick keeps the chosen hour;
        // the earliest allowed start is enforced only in submit and in loadRentInfo.
        showTimes();
        calculatePrice();
    }

    private int isBack() {
        // 2 means a return trip and 1 one-way; this value goes into the price and order requests.
        return rbReturn.isChecked() ? 2 : 1;
    }

    // ---------------------------------------------网络--------------------------------
    private void loadRentInfo() {
        mWebAPI.getAheadHour(new ResponseFactory<RentInfo>(new TypeReference<WebResult<RentInfo>>() {
        }) {
            @Override
            public void parseResponse(WebResult<RentInfo> response) {
                if ("0000".equals(response.getResultCode()) && response.getObject() != null) {
                    RentInfo info = response.getObject();
                    // Applied only when the result code is "0000" and an object is present;
                    // otherwise beforeHour stays at 0.
                    beforeHour = info.getBeforeHour();
                    tvAheadHour.setText(String.format("包车需至少提前%d小时预订", beforeHour));
                    if (!StringUtils.isNullOrEmpty(info.getPhone())) {
                        tvPhone.setText("客服电话：" + info.getPhone());
                    }
                    // 已选的出发时间早于最早可出发时间时，改为默认时间
                    if (startTime.before(minStartTime())) {
                        startTime = defaultStartTime();
                        // A return time that is still after the new start is kept as the user
                        // chose it.
                        if (!backTime.after(startTime)) {
                            backTime = (Calendar) startTime.clone();
                            backTime.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        showTimes();
                        calculatePrice();
                    }
                }
            }
        });
    }

    private void loadNotice() {
        mWebAPI.getNoticeInfo(new ResponseFactory<String>(new TypeReference<WebResult<String>>() {
        }) {
            @Override
            public void parseResponse(WebResult<String> response) {
                if ("0000".equals(response.getResultCode()) && response.getObject() != null) {
                    tvNotice.setText("请注意：" + response.getObject());
                }
            }
        });
    }

    private void loadAgree() {
        mWebAPI.getAgreeInfo(new ResponseFactory<String>(new TypeReference<WebResult<String>>() {
        }) {
            @Override
            public void parseResponse(WebResult<String> response) {
                // On a "0000" result agreeInfo takes the object even when it is null; the
                // agreement dialog then shows empty text.
                if ("0000".equals(response.getResultCode())) {
                    agreeInfo = response.getObject();
                }
            }
        });
    }

    private int personCount() {
        try {
            // Trims before parsing; empty or non-numeric input such as "abc", or a value too large
            // for int, counts as 0.
            return Integer.parseInt(etPersonCount.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void loadBusType() {
        // Everything tied to the old count is reset before any request, so the form never holds a
        // bus type or price for a different count.
        busTypes.clear();
        busType = null;
        recommended = null;
        tvBusType.setText("");
        clearPrice();
        final int count = personCount();
        // A count of 0 or less sends no request and leaves the bus type empty.
        if (count <= 0) {
            return;
        }
        mWebAPI.getBusType(count, new ResponseFactory<BusTypeEntity>(new TypeReference<WebResult<BusTypeEntity>>() {
        }) {
            @Override
            public void parseResponse(WebResult<BusTypeEntity> response) {
                // 人数已经又改过时，这个结果作废
                if (count != personCount()) {
                    return;
                }
                if ("0000".equals(response.getResultCode()) && response.getObject() != null) {
                    recommended = response.getObject().getRecommended();
                    if (response.getObject().getAllType() != null) {
                        busTypes.addAll(response.getObject().getAllType());
                    }
                    // The recommended type is selected automatically, which also starts a price
                    // request; with no match, busType stays null until the user picks one.
                    for (BusType type : busTypes) {
                        if (type.getCode() != null && type.getCode().equals(recommended)) {
                            selectBusType(type);
                            break;
                        }
                    }
                    if (busTypes.isEmpty()) {
                        CommonUtil.showToast(activity, "没有适合该人数的车型");
                    }
                } else if (!StringUtils.isNullOrEmpty(response.getResultMsg())) {
                    CommonUtil.showToast(activity, response.getResultMsg());
                }
            }
        });
    }

    private void selectBusType(BusType type) {
        busType = type;
        // The label marks the recommended type, so picking it by hand still shows it as
        // recommended.
        if (type.getCode() != null && type.getCode().equals(recommended)) {
            tvBusType.setText(type.getName() + "（推荐）");
        } else {
            tvBusType.setText(type.getName());
        }
        calculatePrice();
    }

    private void chooseBusType() {
        // The list is empty before a count is entered, or when the response offered no type.
        if (busTypes.isEmpty()) {
            CommonUtil.showToast(activity, "请先填写乘车人数，获取可选车型");
            return;
        }
        String[] names = new String[busTypes.size()];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = busTypes.get(i).getName();
            // Compared by reference, since busType is always taken from busTypes; -1 leaves no
            // item checked.
            if (busTypes.get(i) == busType) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity).setTitle("选择车型")
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before selectBusType starts the price request.
                        dialog.dismiss();
                        selectBusType(busTypes.get(which));
                    }
                }).show();
    }

    // 价格作废；所选优惠券跟着价格，一起作废
    private void clearPrice() {
        // Raising the sequence makes any price request still in flight stale before its answer
        // arrives.
        priceSeq++;
        price = null;
        tvPrice.setText("");
        // The coupon goes with the price, because loadCoupon sends the price when it lists
        // coupons.
        mCouponEntity = null;
        tvCoupon.setText("");
    }

    // 行程、车型（往返时还有晚于出发的返程时间）都有了才计算价格
    private void calculatePrice() {
        // The old price is voided even when the form is incomplete, so the price field never shows
        // a figure for outdated input.
        clearPrice();
        if (StringUtils.isNullOrEmpty(etStartCity) || StringUtils.isNullOrEmpty(etStartPlace)
                || StringUtils.isNullOrEmpty(etEndCity) || StringUtils.isNullOrEmpty(etArrivalPlace)
                || busType == null || (isBack() == 2 && !backTime.after(startTime))) {
            return;
        }
        // Snapshot of the sequence: a request sent at 5 is ignored if an edit has raised priceSeq
        // to 6 before the answer arrives.
        final int seq = priceSeq;
        // backTime is sent for one-way trips too, alongside isBack(); the two nulls leave two
        // parameters empty.
        mWebAPI.calculateBusRentPrice(busType.getCode(), formatTime(startTime), formatTime(backTime), isBack(),
                text(etStartCity), text(etStartPlace), text(etEndCity), text(etArrivalPlace), null, null,
                new ResponseFactory<HashMap<String, String>>(new TypeReference<WebResult<HashMap<String, String>>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<HashMap<String, String>> response) {
                        if (seq != priceSeq) {
                            return;
                        }
                        // object 为 {busType: 车型名称, price: 价格}
                        if ("0000".equals(response.getResultCode()) && response.getObject() != null
                                && !StringUtils.isNullOrEmpty(response.getObject().get("price"))) {
                            // Kept as the server's string and later sent as it is with the coupon
                            // request; only the display goes through doubleTrans.
                            price = response.getObject().get("price");
                            tvPrice.setText(StringUtils.doubleTrans(price) + "元");
                        } else {
                            // On failure price stays null, which blocks coupon selection and makes
                            // submit ask for the price again.
                            tvPrice.setText(StringUtils.isNullOrEmpty(response.getResultMsg())
                                    ? "价格计算失败" : response.getResultMsg());
                        }
                    }
                });
    }

    private void loadCoupon() {
        // Called only after checkLogin passes and a price exists; that price is sent with the
        // request.
        mWebAPI.getCoupons(userInfo.getUserId(), price, "APP", COUPON_TYPE, 0, String.valueOf(1), dialogTag, null,
                new ResponseFactory<ArrayList<CouponEntity>>(new TypeReference<WebResult<ArrayList<CouponEntity>>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<ArrayList<CouponEntity>> response) {
                        if ("0000".equals(response.getResultCode())) {
                            ArrayList<CouponEntity> list = response.getObject();
                            // The coupon list opens only when it is non-empty, and the choice
                            // comes back as a SelectCouponEvent.
                            if (list != null && list.size() > 0) {
                                Intent intent = new Intent(activity, CouponActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isUser", true);
                                bundle.putParcelableArrayList("Coupons", list);
                                intent.putExtras(bundle);
                                activity.startActivityWithAnim(intent);
                            } else {
                                CommonUtil.showToast(activity, "没有可使用的优惠券");
                            }
                        } else if (!StringUtils.isNullOrEmpty(response.getResultMsg())) {
                            CommonUtil.showToast(activity, response.getResultMsg());
                        }
                    }
                });
    }

    public void onEvent(SelectCouponEvent event) {
        // Replaces any earlier coupon; clearPrice clears it again whenever the price is voided.
        mCouponEntity = event.getCouponEntity();
        // 选了“不使用券”或券没有编码时，按不使用算
        if (mCouponEntity == null || StringUtils.isNullOrEmpty(mCouponEntity.getCouponCode())) {
            mCouponEntity = null;
            tvCoupon.setText("不使用优惠券");
        } else {
            // Shown as a deduction with a minus sign; the price field itself is not changed.
            tvCoupon.setText("-" + StringUtils.doubleTrans(mCouponEntity.getPrice()) + "元");
        }
    }

    private void submit() {
        // Checks run from top to bottom and only the first failure is reported; login comes last,
        // so the form is fully checked before any redirect.
        if (StringUtils.isNullOrEmpty(etStartCity)) {
            CommonUtil.showToast(activity, "请填写出发城市");
        } else if (StringUtils.isNullOrEmpty(etStartPlace)) {
            CommonUtil.showToast(activity, "请填写出发地点");
        } else if (StringUtils.isNullOrEmpty(etEndCity)) {
            CommonUtil.showToast(activity, "请填写到达城市");
        } else if (StringUtils.isNullOrEmpty(etArrivalPlace)) {
            CommonUtil.showToast(activity, "请填写到达地点");
        } else if (startTime.before(minStartTime())) {
            CommonUtil.showToast(activity, String.format("出发时间不能早于%s", formatTime(minStartTime())));
        } else if (isBack() == 2 && !backTime.after(startTime)) {
            CommonUtil.showToast(activity, "返程时间要晚于出发时间");
        } else if (personCount() <= 0) {
            CommonUtil.showToast(activity, "请填写乘车人数");
        } else if (busType == null) {
            CommonUtil.showToast(activity, "请选择车型");
        } else if (StringUtils.isNullOrEmpty(etContactName)) {
            CommonUtil.showToast(activity, "请填写联系人姓名");
        } else if (!StringUtils.isMobileNO(text(etContactPhone))) {
            CommonUtil.showToast(activity, "请填写正确的手机号码");
        } else if (cbInvoice.isChecked() && StringUtils.isNullOrEmpty(etInvoiceTitle)) {
            CommonUtil.showToast(activity, "请填写发票抬头");
        } else if (cbInvoice.isChecked() && StringUtils.isNullOrEmpty(etRecipients)) {
            CommonUtil.showToast(activity, "请填写收件人");
        } else if (cbInvoice.isChecked() && StringUtils.isNullOrEmpty(etAddress)) {
            CommonUtil.showToast(activity, "请填写邮寄地址");
        } else if (!cbAgree.isChecked()) {
            CommonUtil.showToast(activity, "请阅读并同意重要告知");
        } else if (price == null) {
            // With no price yet, a request is started and the user must press submit again once
            // the price shows.
            calculatePrice();
            CommonUtil.showToast(activity, "正在计算价格，请确认价格后再提交");
        } else if (!checkLogin()) {
            CommonUtil.showToast(activity, "请先登录");
            startActivity(new Intent(activity, LoginActivity.class));
        } else {
            confirmOrder();
        }
    }

    private void confirmOrder() {
        boolean invoice = cbInvoice.isChecked();
        // The invoice texts are sent even when the invoice box is unchecked, next to the 1 or 0
        // invoice flag; the coupon code is null when no coupon was chosen.
        mWebAPI.confirmRentBusOrder(userInfo.getUserId(), text(etContactName), text(etContactPhone),
                formatTime(startTime), text(etStartCity), text(etStartPlace), text(etEndCity), text(etArrivalPlace),
                personCount(), isBack(), formatTime(backTime), invoice ? 1 : 0, text(etInvoiceTitle),
                text(etRecipients), text(etAddress), busType.getCode(), null, null,
                mCouponEntity == null ? null : mCouponEntity.getCouponCode(), dialogTag,
                new ResponseFactory<RentBusOrder>(new TypeReference<WebResult<RentBusOrder>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<RentBusOrder> response) {
                        if ("0000".equals(response.getResultCode()) && response.getObject() != null
                                && !StringUtils.isNullOrEmpty(response.getObject().getOrderNo())) {
                            // 通知首页“我的”显示包车订单提醒
                            EventBus.getDefault().post(new BaseEvent(BaseEvent.CREATE_WYBC_ORDER));
                            Intent intent = new Intent(activity, BusPayActivity.class);
                            intent.putExtra("orderNo", response.getObject().getOrderNo());
                            activity.startActivityWithAnim(intent);
                            // The form's activity finishes after payment opens, so going back from
                            // payment does not return to a form that was already submitted.
                            activity.finish();
                        } else {
                            CommonUtil.showToast(activity, StringUtils.isNullOrEmpty(response.getResultMsg())
                                    ? "提交订单失败" : response.getResultMsg());
                        }
                    }
                });
    }

    private String text(EditText et) {
        // Values sent to the server are trimmed of surrounding spaces.
        return et.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_right: {
                // Opens the same activity with the same titleId as the user centre's charter-order
                // entry.
                Intent intent = new Intent(activity, MyFragmentActivity.class);
                intent.putExtra("titleId", R.string.title_my_recentcar);
                activity.startActivityWithAnim(intent);
            }
            break;
            case R.id.tvStartDate:
                selectDate(startTime, START_DAY_TAG);
                break;
            case R.id.tvBackDate:
                selectDate(backTime, BACK_DAY_TAG);
                break;
            case R.id.layout_bus_type:
                chooseBusType();
                break;
            case R.id.layout_coupon:
                // Coupons need a login first and then a computed price.
                if (!checkLogin()) {
                    CommonUtil.showToast(activity, "请先登录");
                    startActivity(new Intent(activity, LoginActivity.class));
                } else if (price == null) {
                    CommonUtil.showToast(activity, "请先填写完整包车信息，算出价格后再选优惠券");
                } else {
                    loadCoupon();
                }
                break;
            case R.id.tvAgree:
                new AlertDialog.Builder(activity).setTitle("重要告知")
                        .setMessage(agreeInfo == null ? "" : agreeInfo)
                        .setPositiveButton("知道了", null).show();
                break;
            case R.id.btnSubmit:
                submit();
                break;
            default:
                break;
        }
    }

    public void onEvent(BaseEvent event) {
        // 登录成功后取新的用户信息，补上联系人
        if (event.getFlag() == BaseEvent.LOGIN_SUCCESS) {
            // setContact fills only contact fields that are still empty, so text the user has
            // already typed is kept.
            getUserInfo();
            if (view != null) {
                setContact();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before destruction, because their callbacks write to this
        // fragment's views and activity.
        mWebAPI.cancelAllRequest();
        super.onDestroy();
    }

    /**
     * Leaves afterTextChanged to each anonymous subclass and does nothing in the other two
     * callbacks.
     */
    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
