/*
 * Runs the reset-password-by-phone screen. Typing in phone turns the two buttons on or off.
 * get_verify checks the number, starts a 60-second TimeCount and asks for a code. btnSubmit checks
 * both fields and sends the number with the code. The shared field time is non-null while a
 * countdown runs, and the text watcher, TimeCount.onFinish and the code request's failure path all
 * read or reset it. Because of this, get_verify stays locked until the countdown ends or the
 * request fails. A successful submit shows a dialog, and both confirming it and dismissing it
 * close the screen.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.fragment.DialogFrag;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses BaseActivity's mTvTitle, mTvRight, mWebAPI and mDialog, and gets its button clicks through
 * onClick because both buttons register this activity as their listener.
 */
public class FindPwdActivity extends BaseActivity {

    private EditText phone, verify;
    private Button get_verify, btnSubmit;
    // 倒计时，未在计时时为 null
    private TimeCount time;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        bindTitleViews();
        mTvTitle.setText(R.string.find_pwd);
        mTvRight.setVisibility(View.GONE);
        bindViews();
    }

    private void bindViews() {
        phone = (EditText) findViewById(R.id.phone);
        phone.setFocusableInTouchMode(true);
        phone.requestFocus();
        // Focus is requested at once, but the keyboard is shown by a one-shot java.util.Timer 998
        // ms later. Its task runs on the Timer's own thread and then cancels the Timer so that
        // thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phone
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phone, 0);
                timer.cancel();
            }

        }, 998);

        verify = (EditText) findViewById(R.id.verify);
        get_verify = (Button) findViewById(R.id.get_verify);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        get_verify.setOnClickListener(this);
        // Both buttons start disabled. Only the text watcher below enables them, once the text
        // passes StringUtils.isMobileNO.
        btnSubmit.setEnabled(false);
        get_verify.setEnabled(false);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every edit, so deleting a single digit disables both buttons again. While
                // the countdown runs get_verify stays disabled; onFinish enables it.
                if (!StringUtils.isMobileNO(s + "")) {
                    btnSubmit.setEnabled(false);
                    get_verify.setEnabled(false);
                } else {
                    btnSubmit.setEnabled(true);
                    get_verify.setEnabled(time == null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_verify:
                getValidCode();
                break;
            case R.id.btnSubmit:
                // Submitting needs validPost to pass. That check uses StringUtils.isPhone rather
                // than the watcher's isMobileNO and also needs a non-empty code.
                if (validPost())
                    doSubmit();
                break;
        }
    }

    /**
     * Counts down and relabels get_verify on each tick. When the time runs out it clears the
     * shared time field and re-enables the button.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // time is cleared before the button is enabled so that later edits in phone can enable
            // get_verify again. getValidCode's failure path also calls this method directly.
            time = null;
            get_verify.setEnabled(true);
            get_verify.setText(R.string.re_get_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Gives the whole seconds left, so 45300 ms gives 45. Exactly 60000 ms maps to 0 under
            // % 60, and so does a last tick below 1000 ms. Both are skipped, and the previous
            // label stays until onFinish.
            int i = (int) (millisUntilFinished / 1000) % 60;
            if (i > 0) {
                String text = String.format(getString(R.string.remain_time), i);
                get_verify.setText(text);
                String second = i + "s";
                // The span covers the first place in the formatted text where the number is
                // followed by "s", for example "45s". That part is coloured red at 16 dp, so
                // remain_time has to put an s right after the number.
                int bstart = text.indexOf(second);
                int bend = bstart + second.length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                ssb.setSpan(new ForegroundColorSpan(Color.RED), bstart, bend,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(CommonUtil.dip2px(FindPwdActivity.this, 16)), bstart,
                        bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                get_verify.setText(ssb);
            }
        }
    }

    /**
     * Checks for an empty number first, then StringUtils.isPhone, and shows a toast and stops at
     * the first failure. Only a number that passes both disables the button, starts the countdown
     * and sends the one-argument forgetPassword request.
     */
    public void getValidCode() {
        String mobile = phone.getText().toString();
        if (StringUtils.isNullOrEmpty(mobile))
            CommonUtil.showToast(this, R.string.mobile_required);
        else if (!StringUtils.isPhone(mobile))
            CommonUtil.showToast(this, R.string.not_phone_);
        else {
            // The lock and the countdown begin before any reply, so get_verify cannot be pressed
            // again while the request is in flight.
            get_verify.setEnabled(false);
            // Runs 60000 ms in 1000 ms steps, so the label counts down from about 59 to 1.
            time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
            time.start();
            mWebAPI.forgetPassword(mobile, new ResponseFactory<Void>(
                    new TypeReference<WebResult<Void>>() {
                    }) {

                @Override
                public void parseResponse(WebResult<Void> response) {
                    // On any result code other than "0000" the countdown is stopped and the button
                    // re-enabled at once, labelled "get again".
                    if (!"0000".equals(response.getResultCode())) {
                        if (time != null) {
                            // CountDownTimer.cancel does not call onFinish, so it is called here
                            // directly to set time to null and restore the "get again" button.
                            time.cancel();
                            time.onFinish();
                        }
                        CommonUtil.showToast(getApplicationContext(),
                                response.getResultMsg());
                    }
                }
            });
        }
    }

    /**
     * Sends the number and code through the two-argument forgetPassword overload. Nothing is
     * re-checked here, so callers run validPost first, as onClick does.
     */
    public void doSubmit() {
        mWebAPI.forgetPassword(phone.getText().toString(), verify.getText().toString(), new ResponseFactory<Void>(
                new TypeReference<WebResult<Void>>() {
                }) {

            @Override
            public void parseResponse(WebResult<Void> response) {
                // On "0000" a dialog shows the server message. Any other code only shows that
                // message as a toast, and the form stays open for another try.
                if ("0000".equals(response.getResultCode())) {
                    mDialog.showDialog("友情提示",
                            response.getResultMsg(),
                            R.layout.customdialog_ok, true, new DialogFrag.DialogCallBackListerner() {

                                @Override
                                public void doPositiveClick() {
                                    // Both the positive button and onDismiss finish the activity,
                                    // so leaving the success dialog any way closes the screen.
                                    finish();
                                }

                                @Override
                                public void doNegativeClick() {
                                }

                                @Override
                                public void doPositiveClick(String pwd) {
                                }
                            }, new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                } else
                    CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
            }

        });
    }

    /**
     * Returns true only when all three checks pass, and each failure shows its own toast. For
     * example, a valid number with an empty code shows valid_code_required and returns false. An
     * empty number here uses froget_phone_hint, not the mobile_required used by getValidCode.
     */
    public boolean validPost() {
        boolean result = false;
        String mobile = phone.getText().toString();
        String validcode = verify.getText().toString();
        if (StringUtils.isNullOrEmpty(mobile))
            CommonUtil.showToast(this, R.string.froget_phone_hint);
        else if (!StringUtils.isPhone(mobile))
            CommonUtil.showToast(this, R.string.not_phone_);
        else if (StringUtils.isNullOrEmpty(validcode))
            CommonUtil.showToast(this, R.string.valid_code_required);
        else
            result = true;
        return result;
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped because a CountDownTimer keeps posting onTick and onFinish to
        // get_verify after the activity is gone. cancelAllRequest is called on mWebAPI first.
        mWebAPI.cancelAllRequest();
        if (time != null)
            time.cancel();
        super.onDestroy();
    }

}
