/*
 * Signs a user in either with a typed name and password or through QQ or Weibo authorization via
 * ShareSDK, then stores the returned user and moves on. onCreate binds the views, pre-fills saved
 * credentials and reads the navigation target and booking extras from the launching intent. Both
 * sign-in paths end in a WebAPI login. On success it saves the UserInfo under "USERINFO", posts
 * LOGIN_SUCCESS on EventBus and, depending on the "TO" extra, opens the booking screen or
 * MainActivity before finishing. The loading popup is shared by both paths and is closed by each
 * response and on resume.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.Log;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.ClearEditText;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	/**
	 * Platform type codes passed to doLogin and sent as the first argument of the third-party
	 * mWebAPI.login call.
	 */
	public static final int WEIXIN = 1;
	public static final int QQ = 2;
	public static final int WEIBO = 3;
	/**
	 * Values of the "TO" intent extra that decide where a successful login leads; any other value,
	 * including the default 0, just finishes this screen.
	 */
	public static final int TO_TICKET_LIST = 3;
	public static final int TO_MAIN = 4;
	private ClearEditText user_name, pwd;
	private CheckBox login_self;
	private TextView forget_pwd;
	private Button login, btnRegist;// 注册按钮
	private TextView tvTitle;
	private FrameLayout backLayout, rightLayout;
	private int to;
	/**
	 * Booking extras copied from the launching intent and handed on unchanged to
	 * BookTicketActivity when to is TO_TICKET_LIST.
	 */
	private ScheduleInfo mScheduleInfo;
	private StartCity mStartCity;
	private String startdate;
	private Button imgQQ, imgWeibo;
	// 第三方登录
	private String nickname = null;
	private String photo = null;
	private String openid = null;
	/**
	 * Set by doOauthVerify to the ShareSDK platform being authorized.
	 */
	Platform platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Tags for this screen's requests: doSubmit passes dialogTag, doLogin passes
		// netErrorLisenterTag.
		dialogTag = "LOGINACTIVITY";
		netErrorLisenterTag = "LOGINACTIVITY";
		bindTitleViews();
		// bindViews also fills in saved credentials, so the input views are looked up inside it
		// before getUsernameAndPassword runs.
		bindViews();
		bindOtherView();
	}

	private void bindViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("登录");

		backLayout = (FrameLayout) findViewById(R.id.layout_left);
		backLayout.setOnClickListener(this);
		rightLayout = (FrameLayout) findViewById(R.id.layout_right);
		rightLayout.setOnClickListener(this);
		rightLayout.setVisibility(View.GONE);

		user_name = (ClearEditText) findViewById(R.id.user_name);// 用户名
		pwd = (ClearEditText) findViewById(R.id.pwd);// 用户密码
		login_self = (CheckBox) findViewById(R.id.checkbox);
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		login = (Button) findViewById(R.id.login);
		btnRegist = (Button) findViewById(R.id.btnRegist);
		login.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		// Must run after user_name, pwd and login_self are bound, since it writes to all three; it
		// also runs before the watcher below is added, so restoring the name does not clear the
		// restored password.
		this.getUsernameAndPassword(this);
		user_name.addTextChangedListener(new TextWatcher() {
			// Emptying the user name also empties the password; both this and afterTextChanged do
			// it on the same edit.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 用户名修改时先进入该方法
				if (user_name.getText().toString().equals("")) {
					pwd.setText("");
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (user_name.getText().toString().equals("")) {
					pwd.setText("");
				}
			}
		});
	}

	private void bindOtherView() {
		imgQQ = (Button) findViewById(R.id.imgQQ);
		imgWeibo = (Button) findViewById(R.id.imgWeibo);
		imgQQ.setOnClickListener(this);
		imgWeibo.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// "TO" defaults to 0 when absent, which matches neither navigation target.
			to = intent.getIntExtra("TO", 0);
			mScheduleInfo = intent.getParcelableExtra("ScheduleInfo");
			mStartCity = intent.getParcelableExtra("StartCity");
			startdate = intent.getStringExtra("startdate");
		}
	}

	/** 授权OAuth并登录 **/

	private void doOauthVerify(final int type, String plantFormName) {
		// Shows the "going to" popup while authorization runs; doLogin later reuses the same popup
		// with different text.
		if (mLoadingPopWindow != null) {
			mLoadingPopWindow.setText(R.string.going_to);
			mLoadingPopWindow.showPop(findViewById(R.id.layout_statusbar));
		}

		platform = ShareSDK.getPlatform(plantFormName);
		// With a still-valid saved authorization, the user id, icon and name come straight from
		// the platform's local store and no authorization screen appears.
		if (platform.isAuthValid()) {
			String userId = platform.getDb().getUserId();
			String icon = platform.getDb().getUserIcon();
			String nick = platform.getDb().getUserName();
			Log.d("MainActivity", "已授权:" + userId + "," + icon + "," + nick);
			// An empty user id ends the flow with a retry toast instead of a server login.
			if (StringUtils.isNullOrEmpty(userId)) {
				closeWindow();
				CommonUtil.showToast(this, "获取用户信息失败,请重试");
			} else {
				doLogin(type, userId, icon, nick);
			}
		} else {
			// Without valid authorization, a listener is registered before showUser(null) starts
			// authorization; onComplete repeats the user-id check above, while error and cancel
			// close the popup and show a toast.
			platform.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform plat, int action,
						HashMap<String, Object> res) {
					String userId = plat.getDb().getUserId();
					String icon = plat.getDb().getUserIcon();
					String nick = plat.getDb().getUserName();
					Log.d("MainActivity", "刚授权:" + userId + "," + icon + "," + nick);
					if (StringUtils.isNullOrEmpty(userId)) {
						closeWindow();
						CommonUtil.showToast(LoginActivity.this, "获取用户信息失败,请重试");
					} else {
						doLogin(type, userId, icon, nick);
					}
				}

				@Override
				public void onError(Platform plat, int action, Throwable t) {
					closeWindow();
					CommonUtil.showToast(LoginActivity.this,
							"授权错误:" + t.getMessage());
				}

				@Override
				public void onCancel(Platform plat, int action) {
					closeWindow();
					CommonUtil.showToast(LoginActivity.this, "授权取消");
				}
			});
			platform.showUser(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes any loading popup still open when the screen comes back to the front.
		closeWindow(); // 关闭等待进度条

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.forget_pwd:
			startActivityWithAnim(FindPwdActivity.class);
			break;
		case R.id.login:
			if (validPost()) {
				doSubmit();
			}
			break;
		case R.id.btnRegist:
			startActivityWithAnim(RegistActivity.class);
			break;
		case R.id.imgQQ:
			// Only QQ checks that its client app is installed; Weibo goes straight to
			// authorization.
			if (ShareSDK.getPlatform(this, QZone.NAME).isClientValid()) {
				doOauthVerify(QQ, QZone.NAME);
			} else {
				CommonUtil.showToast(getApplicationContext(),
						R.string.not_install_qq_login);
			}
			break;
		case R.id.imgWeibo:
			doOauthVerify(WEIBO, SinaWeibo.NAME);
			break;
		default:
			break;
		}

	}

	public void doSubmit() {
		// Client id read from the stored "CLIENTID" config and sent with the login.
		String clientId = new BaseConfig<String>(this, "CLIENTID")
				.getObject(String.class);
		// The password is sent as its MD5 hash from StringUtils.getMD5Str, not as typed.
		new WebAPI().login(user_name.getText().toString(), StringUtils
				.getMD5Str(pwd.getText().toString()), clientId, dialogTag,
				new ResponseFactory<UserInfo>(
						new TypeReference<WebResult<UserInfo>>() {
						}) {
					@Override
					public void parseResponse(WebResult<UserInfo> response) {
						closeWindow();
						// Result code "0000" is the success case; any other code shows the
						// server's message, or a default failure toast when the message is empty.
						if ("0000".equals(response.getResultCode())) {
							UserInfo mUserInfo = response.getObject();
							// A success response without a user object only closes the popup and
							// leaves this screen open.
							if (mUserInfo != null) {
								// 存到本地
								new BaseConfig<UserInfo>(LoginActivity.this,
										"USERINFO").updateObject(mUserInfo);
								EventBus.getDefault().post(
										new BaseEvent(BaseEvent.LOGIN_SUCCESS));
								// saveLoginInfo receives the password field's plain text and the
								// remember checkbox state, which getUsernameAndPassword reads back
								// on the next visit.
								saveLoginInfo(LoginActivity.this, user_name
										.getText().toString(), pwd.getText()
										.toString(), login_self.isChecked());
								// Example: launched with TO=3, the booking screen opens with the
								// schedule, start city and date this screen received; with TO=4,
								// MainActivity opens instead. Either way this screen then
								// finishes.
								if (TO_TICKET_LIST == to) {
									Intent intent = new Intent(
											LoginActivity.this,
											BookTicketActivity.class);
									intent.putExtra("ScheduleInfo",
											mScheduleInfo);
									intent.putExtra("StartCity", mStartCity);
									intent.putExtra("startdate", startdate);
									startActivityWithAnim(intent);
								} else if (to == TO_MAIN) {
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									startActivityWithAnim(intent);
								}
								finish();
							}
						} else {
							if (StringUtils.isNullOrEmpty(response
									.getResultMsg())) {
								CommonUtil.showToast(getApplicationContext(),
										"登录失败！");
							} else {
								CommonUtil.showToast(getApplicationContext(),
										response.getResultMsg());
							}
						}
					}
				});
	}

	public void getUsernameAndPassword(Context context) {
		// Reads the app-private "config" preferences.
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				context.MODE_PRIVATE);
		if (sharedPre != null) {
			String mobile = sharedPre.getString("username", "");
			String password = decryptPassword(sharedPre.getString("password", ""));
			// With nothing saved, the name and password are empty and remember defaults to true,
			// so the box starts ticked.
			boolean remPwd = sharedPre.getBoolean("rememberPassword", true);
			user_name.setText(mobile);
			login_self.setChecked(remPwd);
			// The password is restored only when remembering is on; the name is always restored.
			if (login_self.isChecked()) {
				pwd.setText(password);
			}
		}
	}

	public boolean validPost() {
		boolean flag = false;
		String name = user_name.getText().toString();
		String passwd = pwd.getText().toString();
		// The name is checked before the password, so only the first missing field is reported.
		if (StringUtils.isNullOrEmpty(name)) {
			CommonUtil.showToast(this, R.string.user_name_required);
		} else if (StringUtils.isNullOrEmpty(passwd)) {
			CommonUtil.showToast(this, R.string.pwd_required);
		} else {
			flag = true;
		}
		return flag;
	}

	private void doLogin(final int type, String openId, String userIcon,
			String nickname) {
		// Reuses the popup from doOauthVerify, changing only its text, and shows it again if it
		// was closed.
		mLoadingPopWindow.setText(R.string.logining);
		if (!mLoadingPopWindow.isShowing()) {
			mLoadingPopWindow.showPop(findViewById(R.id.layout_statusbar));
		}
		String clientId = new BaseConfig<String>(this, "CLIENTID")
				.getObject(String.class);
		// Sends the platform type code with the platform's user id, icon and nickname, using the
		// shared mWebAPI and netErrorLisenterTag rather than a new WebAPI and dialogTag.
		mWebAPI.login(type, openId, userIcon, nickname, clientId,
				netErrorLisenterTag, new ResponseFactory<UserInfo>(
						new TypeReference<WebResult<UserInfo>>() {
						}) {
					@Override
					public void parseResponse(WebResult<UserInfo> response) {
						closeWindow();
						if ("0000".equals(response.getResultCode())) {
							// Unlike doSubmit, this path saves no login info to preferences.
							UserInfo mUserInfo = response.getObject();
							// 存到本地
							new BaseConfig<UserInfo>(LoginActivity.this,
									"USERINFO").updateObject(mUserInfo);
							EventBus.getDefault().post(
									new BaseEvent(BaseEvent.LOGIN_SUCCESS));
							if (TO_TICKET_LIST == to) {
								Intent intent = new Intent(LoginActivity.this,
										BookTicketActivity.class);
								intent.putExtra("ScheduleInfo", mScheduleInfo);
								intent.putExtra("StartCity", mStartCity);
								intent.putExtra("startdate", startdate);
								startActivityWithAnim(intent);
							} else if (to == TO_MAIN) {
								Intent intent = new Intent(LoginActivity.this,
										MainActivity.class);
								startActivityWithAnim(intent);
							}
							finish();
						} else {
							if (StringUtils.isNullOrEmpty(response
									.getResultMsg())) {
								CommonUtil.showToast(getApplicationContext(),
										"登录失败！");
							} else {
								CommonUtil.showToast(getApplicationContext(),
										response.getResultMsg());
							}
						}
					}
				});
	}
}
