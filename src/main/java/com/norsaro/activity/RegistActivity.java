/*
 * Runs a two-step phone registration screen. The user types a mobile number, and the next button
 * is enabled once the number passes a format check. A first request then sends that number with a
 * per-screen token to get a verification code. When the server answers with result code "0000",
 * the number panel is hidden and the code-and-password panel is shown. The register button checks
 * the code and both password fields locally and, only if they pass, sends them with the same token
 * in a second request; success closes the screen.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RegistActivity extends BaseActivity {

	private EditText phone;

	private Button bntNext,btnRegister;



	private EditText yanzhengma, pwd, surepwd;
	private String mobile;
	private LinearLayout layout_regist, layout_validcode;

	private CheckBox show_pwd;


	/**
	 * Random UUID made once in onCreate and passed to both registration requests, so the code
	 * request and the final submit carry the same value.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		mWebAPI = new WebAPI();
		bindTitleViews();
		mTvTitle.setText(R.string.user_regist);
		mTvRight.setVisibility(View.GONE);
		bindViews();
		token = UUID.randomUUID().toString();
		dialogTag = "RegistActivity";
	}

	private void bindViews() {
		layout_validcode = (LinearLayout) findViewById(R.id.layout_validcode);
		layout_regist = (LinearLayout) findViewById(R.id.layout_regist);
		phone = (EditText) findViewById(R.id.phone);
		phone.setFocusableInTouchMode(true);
		phone.requestFocus();
		// The timer fires once after 998 milliseconds and cancels itself inside run, which ends
		// the timer's background thread.
		Timer timer = new Timer();
		try {
			// show the soft keyboard after a short delay
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) phone.getContext().getSystemService(INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(phone, 0);
					timer.cancel();
				}
			}, 998);
		} catch (Exception e) {
		}
		bntNext = (Button) findViewById(R.id.bntNext);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		pwd = (EditText) findViewById(R.id.pwd);
		surepwd = (EditText) findViewById(R.id.surepwd);
		show_pwd = (CheckBox) findViewById(R.id.show_pwd);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		bntNext.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		// Stays disabled until the text watcher below sees a number that StringUtils.isMobileNO
		// accepts; every edit re-checks, so deleting a digit disables it again.
		bntNext.setEnabled(false);

		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtils.isMobileNO(s + "")) {
					bntNext.setEnabled(false);
				} else {
					bntNext.setEnabled(true);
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
		show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both fields keep TYPE_CLASS_TEXT and only switch between the visible and the
				// masked password variation.
				pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				pwd.setSelection(pwd.getText().length());

				surepwd.setInputType(InputType.TYPE_CLASS_TEXT
						| (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				surepwd.setSelection(surepwd.getText().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 注册,获取验证码
		case R.id.bntNext:
			getValidCode();
			break;
		// 注册
		case R.id.btnRegister:
			if (validPost()) {
				doSubmit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getValidCode() {
		// The number is read again here rather than taken from the watcher; an empty value or one
		// failing isPhone stops with a toast before any request is sent.
		mobile = phone.getText().toString();
		if (StringUtils.isNullOrEmpty(mobile)) {
			CommonUtil.showToast(RegistActivity.this, R.string.mobile_required);
		} else {
			if (!StringUtils.isPhone(mobile)) {
				CommonUtil.showToast(RegistActivity.this, R.string.not_phone_);
				return;
			}
			mWebAPI.registerUser(mobile, token,
					new ResponseFactory<Void>(new TypeReference<WebResult<Void>>() {}) {
						@Override
						public void parseResponse(WebResult<Void> response) {
							if ("0000".equals(response.getResultCode())) {
								layout_validcode.setVisibility(View.GONE);
								layout_regist.setVisibility(View.VISIBLE);
								yanzhengma.requestFocus();
							}
							// The server message is shown whatever the result code, so a failed
							// request leaves the number panel visible and only reports the reason.
							CommonUtil.showToast(getApplicationContext(), response.getResultMsg());
						}
					});
		}
	}

	/**
	 * 提交注册
	 */
	public void doSubmit() {
		// The password goes out as StringUtils.getMD5Str of the typed text, alongside the code,
		// the number as it stands now and the token also sent by getValidCode.
		mWebAPI.registerUser(StringUtils.getMD5Str(pwd.getText().toString()), yanzhengma
				.getText().toString(), phone.getText().toString(), token,
				dialogTag, new ResponseFactory<UserInfo>(new TypeReference<WebResult<UserInfo>>() {}) {
					@Override
					public void parseResponse(WebResult<UserInfo> response) {
						if ("0000".equals(response.getResultCode())) {// 成功
							CommonUtil.showToast(getApplicationContext(),
									R.string.register_succes);
							RegistActivity.this.finish();
						} else {
							CommonUtil.showToast(getApplicationContext(),
									response.getResultMsg());
						}
					}
				});
	}

	/**
	 * Checks the code, password and confirmation in that order and reports only the first problem
	 * found; returns true only when all three are non-empty and the two passwords match.
	 */
	public boolean validPost() {
		String yzm = yanzhengma.getText().toString();
		String passwd = pwd.getText().toString();
		String repwd = surepwd.getText().toString();

		if (StringUtils.isNullOrEmpty(yzm)) {
			CommonUtil.showToast(this, R.string.valid_code_required);
		} else if (StringUtils.isNullOrEmpty(passwd)) {
			CommonUtil.showToast(this, R.string.pwd_required);
		} else if (StringUtils.isNullOrEmpty(repwd)) {
			CommonUtil.showToast(this, R.string.re_pwd_required);
		} else if (!passwd.equals(repwd)) {
			CommonUtil.showToast(this, R.string.pwd_not_equal);
			// On a mismatch both password fields are cleared so the user retypes them; for
			// example, "abc1" against "abc2" empties both.
			pwd.setText("");
			surepwd.setText("");
		} else {
			return true;
		}
		return false;
	}

}
