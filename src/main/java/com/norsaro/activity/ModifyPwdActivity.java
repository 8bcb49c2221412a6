/*
 * Changes the signed-in user's password. validPost checks the three fields in order and stores the
 * old and new passwords. doSubmit then sends them with this screen's dialog tag. When the server
 * reports success, the code clears auto-login, remember-password and the stored user. It then
 * posts a LoginEvent, opens the login screen and finishes every activity.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.LoginEvent;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.ActivityUtils;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

public class ModifyPwdActivity extends BaseActivity {

	private EditText etOldpwd;
	private EditText etNewpwd;
	private EditText etRepwd;
	private Button btnSave;

	private String oldpwd;
	private String newpwd;
	
	/**
	 * Sent as the "TO" extra to the login screen; equal to LoginActivity.TO_MAIN.
	 */
	public static final int LOGIN_TYPE_MODIFYPWD = LoginActivity.TO_MAIN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);

		// Passed with the request in doSubmit.
		dialogTag = "MODIFYPWDACTIVITY";
		bindTitleViews();
		mTvTitle.setText(R.string.modify_password);
		mLayout_right.setVisibility(View.GONE);

		bindViews();
		getUserInfo();

		// doSubmit needs this instance, so it is created here in onCreate.
		mWebAPI = new WebAPI();
	}

	private void bindViews() {
		etOldpwd = (EditText) findViewById(R.id.etOldpwd);
		etNewpwd = (EditText) findViewById(R.id.etNewpwd);
		etRepwd = (EditText) findViewById(R.id.etRepwd);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSave:
			// validPost also fills oldpwd and newpwd, so it must run before doSubmit.
			if (validPost()) {
				doSubmit();
			}
			break;

		}
	}

	private void doSubmit() {
		// Without a user nothing is sent and no message is shown.
		if (userInfo != null) {
			mWebAPI.changePassword(userInfo.getUserId(), oldpwd, newpwd, dialogTag, new ResponseFactory<Void>(
					new TypeReference<WebResult<Void>>() {
					}) {
				@Override
				public void parseResponse(WebResult<Void> response) {
					// The server's message is shown for both success and failure.
					CommonUtil.showToast(ModifyPwdActivity.this, response.getResultMsg());

					// 成功
					if ("0000".equals(response.getResultCode())) {
						new BaseConfig<Boolean>(ModifyPwdActivity.this, "AUTOLOGIN").updateAutoLogin(false);
						new BaseConfig<Boolean>(ModifyPwdActivity.this, "AUTOLOGIN").updateRemPwd(false);
						new BaseConfig<>(ModifyPwdActivity.this, "USERINFO").updateObject(null);

						EventBus.getDefault().post(new LoginEvent(LoginActivity.TO_MAIN));

						Intent intent = new Intent(ModifyPwdActivity.this, LoginActivity.class);
						intent.putExtra("TO", LOGIN_TYPE_MODIFYPWD);
						startActivityWithAnim(intent);
						// Runs after the login screen is started, so every earlier activity is
						// closed and login remains.
						ActivityUtils.finishAll();
					}
				}
			});
		}
	}

	/**
	 * Stops at the first failing check with its own toast and returns false. The old password is
	 * checked only for being present and for stringFormat_three. The new one must also pass
	 * requireLength with 6 and 30.
	 */
	public boolean validPost() {
		oldpwd = etOldpwd.getText().toString();
		if (StringUtils.isNullOrEmpty(oldpwd)) {
			CommonUtil.showToast(this, R.string.pwd_old_required);
			return false;
		}

		if (!StringUtils.stringFormat_three(oldpwd)) {
			CommonUtil.showToast(this, "您的原密码输入有误,请重新输入");
			return false;
		}

		newpwd = etNewpwd.getText().toString();
		if (StringUtils.isNullOrEmpty(newpwd)) {
			CommonUtil.showToast(this, R.string.pwd_new_required);
			return false;
		}

		if (!StringUtils.requireLength(newpwd, 6, 30) || !StringUtils.stringFormat_three(newpwd)) {
			CommonUtil.showToast(this, R.string.pwd_format_error);
			return false;
		}

		String repwd = etRepwd.getText().toString();
		// An empty confirmation reuses the empty-new-password message.
		if (StringUtils.isNullOrEmpty(repwd)) {
			CommonUtil.showToast(this, R.string.pwd_new_required);
			return false;
		}

		// Exact, case-sensitive comparison of the new password and its confirmation.
		if (!newpwd.equals(repwd)) {
			CommonUtil.showToast(this, R.string.pwd_not_equal);
			return false;
		}

		return true;
	}
}
