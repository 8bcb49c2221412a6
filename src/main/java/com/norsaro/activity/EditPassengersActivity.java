/*
 * Form for adding a passenger or editing an existing one, with an insurance-count choice when
 * editing from a booking. onCreate reads the mode from "EDITTYPE"; in edit mode it also reads the
 * passenger, insurance price and contract status, then bindViews fills the form. Save runs
 * validPost, which copies and checks the fields, then doSubmit sends them through addPassenger for
 * both modes. On result "0000" it posts the returned passenger in an EditPassengerEvent and
 * closes. In edit mode the returned passenger first gets the count chosen in the dialog.
 */
package com.norsaro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.event.EditPassengerEvent;
import com.norsaro.model.Passenger;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.IdentityUtils;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.ClearEditText;
import com.norsaro.wedgets.SingleChoicAdapter;
import com.norsaro.wedgets.SingleChoiceDialog;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPassengersActivity extends BaseActivity {

    private LinearLayout layoutBuyInsurance;    //购买保险布局
    private ClearEditText etMobielNumber;    //手机号码
    private Button btnSave;        //保存
    private ClearEditText etPassenger;    //乘车人
    private ClearEditText etCredentialsno;  //证件号码
    private SingleChoiceDialog mSingleChoiceDialog;  //弹出列表选择保险数量
    /**
     * Read from "Insuranceprice" only in edit mode; zero when absent or when adding.
     */
    public int instance_price;   // 保险单价

    private TextView tvBuyInsurance;  //保险个数
    private TextView tvDesc;


    private String realname;
    private String cardid;
    private String mobile;
    /**
     * Set only from an existing passenger in bindViews; when adding it stays null, and that null
     * is what doSubmit sends.
     */
    private String pid;
    private int instancenum;


    //是否从订单页进入此页面
    private boolean isFromBook = false;


    private Passenger mPassenger;

    /**
     * Each map holds exactly one entry: the insurance count as key and its display text as value.
     */
    private List<Map<String, String>> instancelist = new ArrayList<Map<String, String>>();  // 此条线购买保险的个数列表


    // flag为1时编辑乘车人，否则新增
    private int flag, contractStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpassengers);
        dialogTag = "EDITPASSENGERSACTIVITY";

        this.getUserInfo();

        mWebAPI = new WebAPI();

        Intent intent = getIntent();
        // finish does not end onCreate, so the else is what keeps the rest from running.
        if (intent == null)
            finish();
        else {
            flag = intent.getIntExtra("EDITTYPE", 0);
            isFromBook = intent.getBooleanExtra("FROM_BOOK", false);
            bindTitleViews();

            // Only edit mode reads the passenger and insurance extras; in add mode contractStatus
            // and instance_price stay 0, so the insurance row stays hidden.
            if (flag == PassengersActivity.MODIFY_PASSENGER) {
                mTvTitle.setText(R.string.modify_passenger);

                mPassenger = intent.getParcelableExtra("PASSENGER");
                instance_price = intent.getIntExtra("Insuranceprice", 0);
                contractStatus = intent.getIntExtra("ContractStatus", 0);

                if (isFromBook) {
                    // Builds two choices, counts 0 and 1; e.g. i = 1 with price 5 formats the text
                    // with 1 and 5.
                    for (int i = 0; i < 2; i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(String.valueOf(i), String.format(getString(R.string.buy_insurance_info), i, instance_price));
                        instancelist.add(map);
                    }
                    // 购买保险列表
                    mSingleChoiceDialog = new SingleChoiceDialog(this, instancelist, "请选择", new SingleChoicAdapter.ISingleChoicAdapter() {
                        @Override
                        public void onItemClick(Dialog mDialogInterface, int position) {
                            // Each map has one entry, so the loop runs once, showing its text and
                            // parsing the key back to a count.
                            Map<String, String> m = instancelist.get(position);
                            for (Map.Entry<String, String> entry : m.entrySet()) {
                                tvBuyInsurance.setText(entry.getValue());
                                instancenum = Integer.parseInt(entry.getKey());
                            }
                            mDialogInterface.dismiss();

                        }
                    });
                    // Preselects the passenger's current count, which lines up with an item only
                    // when it is 0 or 1.
                    mSingleChoiceDialog.setSelectItem(mPassenger.getInstancenum());
                }

            } else {

                mTvTitle.setText(R.string.add_passenger);
            }

            mLayout_right.setVisibility(View.GONE);
            // Must run after mPassenger is read, because it fills the fields from it.
            bindViews();

            // 如果是订购票，并且合同状态为可签订，并且商品价格大于0，那么就显示保险购买栏
            if (isFromBook && contractStatus == 1 && instance_price > 0) {
                // Visible only when editing from a booking with contract status 1 and a positive
                // price.
                layoutBuyInsurance.setVisibility(View.VISIBLE);
            }
        }
    }


    private void bindViews() {
        etPassenger = (ClearEditText) findViewById(R.id.etPassenger);
        etCredentialsno = (ClearEditText) findViewById(R.id.etCredentialsno);
        etMobielNumber = (ClearEditText) findViewById(R.id.etMobiel_number);
        layoutBuyInsurance = (LinearLayout) findViewById(R.id.layout_buy_insurance);
        tvBuyInsurance = (TextView) findViewById(R.id.tvBuy_insurance);
        btnSave = (Button) findViewById(R.id.btnSave);
        tvDesc = (TextView) findViewById(R.id.tv_desc);

        btnSave.setOnClickListener(this);
        tvBuyInsurance.setOnClickListener(this);


        // When adding, mPassenger is null and the form starts blank.
        if (mPassenger != null) {
            realname = mPassenger.getPassengerName();
            cardid = mPassenger.getCertificateNo();
            mobile = mPassenger.getMobilePhone();
            pid = String.valueOf(mPassenger.getPassengerId());

            etPassenger.setText(mPassenger.getPassengerName());
            etCredentialsno.setText(mPassenger.getCertificateNo());
            etMobielNumber.setText(mPassenger.getMobilePhone());
            // Uses the same format string as the dialog items, so the row text matches what
            // picking an item would show.
            tvBuyInsurance.setText(String.format(getString(R.string.buy_insurance_info), mPassenger.getInstancenum(), instance_price));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btnSave:
                // validPost must run first: it copies the edited text into realname, cardid and
                // mobile, which doSubmit sends.
                if (this.validPost()) {
                    this.doSubmit();
                }
                break;

            case R.id.tvBuy_insurance:
                // The row is shown only under conditions that also created this dialog in
                // onCreate.
                mSingleChoiceDialog.setSelectItem(mPassenger.getInstancenum());
                mSingleChoiceDialog.show();
                break;

        }
    }

    public void doSubmit() {

        // Without userInfo nothing is sent and no message appears.
        if (userInfo != null) {

            // pid is null for a new passenger and the existing id when editing; dialogTag goes
            // with the request.
            mWebAPI.addPassenger(userInfo.getUserId(), pid, realname, cardid, mobile, dialogTag, new ResponseFactory<Passenger>(new TypeReference<WebResult<Passenger>>() {
            }) {

                @Override
                public void parseResponse(WebResult<Passenger> response) {
                    if ("0000".equals(response.getResultCode())) {

                        Passenger p = response.getObject();
                        if (flag == PassengersActivity.MODIFY_PASSENGER) {//编辑乘客信息

                            // A reply without the passenger has nothing to update; the screen just closes.
                            if (p != null && mSingleChoiceDialog != null) {
                                // The selected index equals the count, because the items are
                                // ordered 0 then 1.
                                p.setInstancenum(mSingleChoiceDialog.getSelectItem());
                            } else if (p != null) {
                                p.setInstancenum(0);
                            }

                        } else {
                            // The success toast is shown only when adding.
                            CommonUtil.showToast(EditPassengersActivity.this, R.string.submit_success);
                        }
                        if (p != null)
                            EventBus.getDefault().post(new EditPassengerEvent(p));
                        // Closes on success even when no passenger came back.
                        finish();


                    } else {
                        // On failure the server's message is shown and the form stays open.
                        CommonUtil.showToast(EditPassengersActivity.this, response.getResultMsg());
                    }

                }

            });
        }
    }

    public boolean validPost() {
        boolean result = false;

        realname = etPassenger.getText().toString();
        cardid = etCredentialsno.getText().toString();
        mobile = etMobielNumber.getText().toString();

        // Checks run in order and the first failure shows its message and stops, e.g. a valid name
        // with an empty ID number gives the ID message.
        if (StringUtils.isNullOrEmpty(realname)) {
            CommonUtil.showToast(this, R.string.passenger_name_required);
        } else if (!StringUtils.stringFormat_one(realname)) {
            CommonUtil.showToast(this, "请输入证件上的姓名");
        } else if (StringUtils.isNullOrEmpty(cardid)) {
            CommonUtil.showToast(this, R.string.credentials_no_required);
        } else if (!IdentityUtils.checkIDCard(cardid.toUpperCase())) {
            CommonUtil.showToast(this, R.string.credentials_no_required);
        } else if (StringUtils.isNullOrEmpty(mobile)) {
            CommonUtil.showToast(this, R.string.mobiel_number_required);
        } else if (!StringUtils.isPhone(mobile)) {
            CommonUtil.showToast(this, R.string.mobiel_number_required);
        } else
            result = true;
        return result;

    }


    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the base class teardown runs.
        mWebAPI.cancelAllRequest();
        super.onDestroy();
    }
}
