/*
 * Settings screen that shows the app version with a new-version badge, and offers the hotline,
 * about page, disclaimer, recommended apps, QQ chat, version check and logout. onCreate loads a
 * string map stored under "MODULES" before bindViews, which reads key "3" from it as the hotline
 * text. Keys "1", "2" and "4" of that map are page URLs that onClick opens in Html5Activity. The
 * version row compares the server's version code with the installed one and shows the update
 * popup, which exits the app on dismiss when the installed code is below the required minimum.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.LoginEvent;
import com.norsaro.fragment.DialogFrag;
import com.norsaro.model.UserInfo;
import com.norsaro.utils.ActivityUtils;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.ManifestMetaData;
import com.norsaro.wedgets.popwindow.UpdateVersionWindow;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 系统设置
 */
public class SettingsActivity extends BaseActivity {
	private LinearLayout layoutCheckVersion;
	private LinearLayout layout_logout;
	private ImageView imgNew;
	private TextView etSoft_version;
	private TextView tvContact_tel;// 客服热线

	private TextView tvAbout;// 关于我们
	private TextView tvService;// 客户服务
	private TextView tvDisclaimer;// 免责声明
	private TextView tvMore_app;// 推荐软件
	// 版本升级提示
	private UpdateVersionWindow mUpdateVersionWindow;
	/**
	 * When this is null, clicks on the hotline, about, disclaimer and recommended-app rows do
	 * nothing.
	 */
	HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getVersionInfo();
		bindTitleViews();
		mTvTitle.setText(R.string.settings);
		mLayout_right.setVisibility(View.GONE);
		getUserInfo();
		// 获取信息
		map = new BaseConfig<HashMap<String, String>>(SettingsActivity.this,
				"MODULES").getObject(new TypeReference<HashMap<String, String>>() {
		});
		bindViews();
		mUpdateVersionWindow = new UpdateVersionWindow(this);
	}

	private void bindViews() {
		layoutCheckVersion = (LinearLayout) findViewById(R.id.layoutCheckVersion);
		etSoft_version = (TextView) findViewById(R.id.etSoft_version);
		imgNew = (ImageView) findViewById(R.id.imgNew);

		tvContact_tel = (TextView) findViewById(R.id.tvContact_tel);
		tvAbout = (TextView) findViewById(R.id.tvAbout);
		tvService = (TextView) findViewById(R.id.tvQQService);
		tvDisclaimer = (TextView) findViewById(R.id.tvDisclaimer);
		tvMore_app = (TextView) findViewById(R.id.tvMore_app);
		layout_logout = (LinearLayout) findViewById(R.id.layout_logout);

		tvContact_tel.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
		tvService.setOnClickListener(this);
		layout_logout.setOnClickListener(this);

		tvMore_app.setOnClickListener(this);
		tvDisclaimer.setOnClickListener(this);
		layoutCheckVersion.setOnClickListener(this);

		etSoft_version.setText("v" + ManifestMetaData.getVersionName(this));
		// The badge shows only when the server reports a higher version code than the installed
		// one; with no version info it stays invisible.
		if (mVersionInfo != null
				&& mVersionInfo.getVersionCode() > ManifestMetaData
						.getVersionCode(getApplicationContext())) {
			imgNew.setVisibility(View.VISIBLE);
		} else {
			imgNew.setVisibility(View.INVISIBLE);
		}
		if (map != null) {
			tvContact_tel.setText(map.get("3"));
		}
		// Logout is hidden when no user is signed in.
		if (userInfo == null) {
			layout_logout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutCheckVersion:
			checkNewVersion();

			break;
		case R.id.tvContact_tel:// 客服热线
			if (map != null) {
				try {
					// Strips dashes and parentheses, so 400-(123)-456 dials as 400123456; any
					// failure, such as key "3" being absent, is swallowed.
					Intent it = new Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:"
									+ map.get("3").replaceAll("-|\\(|\\)", "")));
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				} catch (Exception e) {
				}
			}
			break;
		case R.id.tvAbout:// 关于我们
			if (map != null) {
				Intent intent = new Intent(SettingsActivity.this,
						Html5Activity.class);
				intent.putExtra("URL", map.get("1"));
				intent.putExtra("title", getString(R.string.about));
				startActivityWithAnim(intent);
			}
			break;
		case R.id.tvQQService:// qq客户服务
			// If no app can handle the chat link, startActivity throws and a toast says QQ is not
			// installed.
			try {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				CommonUtil.showToast(this, R.string.not_install_qq);
			}
			break;
		case R.id.tvDisclaimer:// 免责声明
			if (map != null) {
				Intent intent = new Intent(SettingsActivity.this,
						Html5Activity.class);
				intent.putExtra("URL", map.get("2"));
				intent.putExtra("title", getString(R.string.disclaimer));
				startActivityWithAnim(intent);
			}
			break;
		case R.id.tvMore_app:// 推荐APP
			if (map != null) {
				Intent intent = new Intent(SettingsActivity.this,
						Html5Activity.class);
				intent.putExtra("URL", map.get("4"));
				intent.putExtra("title", getString(R.string.recommand_app));
				startActivityWithAnim(intent);
			}
			break;
		case R.id.layout_logout:
			// Confirming removes the third-party account for the stored login type, erases the
			// stored user and the auto-login flag, and returns to MainActivity.
			mDialog.showDialog(getString(R.string.logout_tips),
					 getString(R.string.confirm_logout_tips),  
					new DialogFrag.DialogCallBackListerner() {

						@Override
						public void doPositiveClick(String string) {

						}

						@Override
						public void doPositiveClick() {
							BaseConfig<UserInfo> baseConfig = new BaseConfig<UserInfo>(
									SettingsActivity.this, "USERINFO");
							UserInfo userInfo = baseConfig
									.getObject(UserInfo.class);
							if (userInfo != null) {
								// Only WeChat, QQ and Weibo logins have a ShareSDK account to
								// remove; other types skip this step.
								switch (userInfo.getType()) {
								case LoginActivity.WEIXIN:
									ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
									break;
								case LoginActivity.QQ:
									ShareSDK.getPlatform(QZone.NAME).removeAccount(true);
									break;
								case LoginActivity.WEIBO:
									ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(true);
									break;
								default:
									break;
								}
							}
							// The stored user is cleared even when none was found, so the state
							// after logout does not depend on the branch above.
							baseConfig.updateObject(null);
							new BaseConfig<Boolean>(SettingsActivity.this,
									"AUTOLOGIN").updateAutoLogin(false);
							startActivityWithAnim(MainActivity.class);
							// 发送退出登录
							EventBus.getDefault().post(
									new LoginEvent(LoginActivity.TO_MAIN));
							// Posts the logout to subscribers as a LoginEvent with TO_MAIN, then
							// closes the open activities.
							ActivityUtils.finishAll();
						}

						@Override
						public void doNegativeClick() {
							mDialog.dissmissDialog();
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * 检测新版本
	 */
	private void checkNewVersion() {
		
		// With no version info the user is told the app is current, the same as when the server's
		// code is not higher.
		if (mVersionInfo != null) {
			if (mVersionInfo != null
					&& mVersionInfo.getVersionCode() > ManifestMetaData
							.getVersionCode(getApplicationContext())) {
				// 提示版本升级标识
				StringBuffer sb = new StringBuffer();
				sb.append(String.format(getString(R.string.new_version_info),
						mVersionInfo.getVersionName()));
				sb.append('\n');
				sb.append('\n');
				sb.append(mVersionInfo.getAlertMsg());
				// If the installed code is below the required minimum, setData gets true and
				// dismissing the popup exits the app; with installed 5, required 6 and latest 7
				// this path runs, while installed 6 gets the optional branch.
				if (ManifestMetaData.getVersionCode(getApplicationContext()) < mVersionInfo
						.getNeedUpdateVersionCode()) {
					mUpdateVersionWindow.setData(mVersionInfo.getAlertTitle(),
							sb.toString(), true, mVersionInfo.getUpdateUrl());
				
					mUpdateVersionWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {

									ActivityUtils.exit();
								}
							});
				} else {
					mUpdateVersionWindow.setData(mVersionInfo.getAlertTitle(),
							sb.toString(), false, mVersionInfo.getUpdateUrl());
				}

				// The popup is anchored to the version row.
				mUpdateVersionWindow.showPop(layoutCheckVersion);
			} else {
				CommonUtil.showToast(this, "亲,当前已是最新版本");
			}
		} else {
			CommonUtil.showToast(this, "亲,当前已是最新版本");
			
		}
	}
}
