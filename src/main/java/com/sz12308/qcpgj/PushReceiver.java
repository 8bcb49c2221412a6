/*
 * Turns push-service broadcasts into stored messages and system notifications, switching on the
 * integer "action" in the intent extras. For action 10001 the receiver sends an acknowledgement
 * through PushManager and parses the payload as JSON into a Msg. It stamps the Msg with the
 * current time and the saved user id, stores it, posts a MSGNOTIFY event, and shows a notification
 * that opens MessageActivity. Action 10002 saves the client id under CLIENTID, and 10007 turns
 * push back on when it is off.
 */
package com.sz12308.qcpgj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.igexin.sdk.PushManager;
import com.norsaro.activity.MessageActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.dao.MsgHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.Msg;
import com.norsaro.model.UserInfo;
import com.norsaro.utils.DateTimeUtil;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Static so the count survives across receiver instances. Together with the cancel just before
	 * notify, each notification replaces the previous one: the first cancels id -1 and shows id 0,
	 * the next cancels 0 and shows 1.
	 */
	private static int notifyID = 0;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Set in onReceive and used by showNotification in place of its own context parameter, so
	 * showNotification needs onReceive to have run on this instance first.
	 */
	private Context con = null;
	private String tag = "PushReceiver";
	private String subtitle;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			con = context;
			// A missing action key reads as 0 and falls through to the default branch.
			Log.d(tag, "onReceive() action=" + bundle.getInt("action"));
			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");

				// 第三方回执调用接口
				boolean result = PushManager.getInstance().sendFeedbackMessage(
						context, taskid, messageid, 90001);
				Log.d(tag, "第三方回执接口调用" + (result ? "成功" : "失败"));
				if (payload != null) {
					synchronized (payload) {
						String data = new String(payload);
						Log.d(tag, data);
						try {
							// A payload that fails to parse is only logged, and nothing is stored
							// or shown.
							Msg msg = new ObjectMapper().readValue(
									new JsonFactory().createParser(data),
									Msg.class);
							if (msg != null) {
								msg.setCreatetime(DateTimeUtil
										.getSysTimeYMDHM());
								BaseConfig<UserInfo> mUserInfoConfig = new BaseConfig<UserInfo>(
										context, "USERINFO");
								UserInfo mUserInfo = mUserInfoConfig
										.getObject(UserInfo.class);
								if (mUserInfo != null) {
									msg.setUserId(mUserInfo.getUserId());
								}
								// Saved and announced before the notification is built, so a
								// failure there, caught below, does not lose the message.
								MsgHelper.getInstance().add(msg);
								EventBus.getDefault().post(
										new BaseEvent(BaseEvent.MSGNOTIFY));
								showNotification(context, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				break;

			case 10002:
				// 获取ClientID(CID)并保存
				try {
					Log.d(tag, PushManager.getInstance().getClientid(context));
					BaseConfig<String> mClientIdConfig = new BaseConfig<String>(context, "CLIENTID");
					mClientIdConfig.updateObject(PushManager.getInstance().getClientid(context));
				} catch (Exception e) {
				}
				break;

			case 10007:
				// 推送未开启时重新开启
				if (!PushManager.getInstance().isPushTurnedOn(context)) {
					PushManager.getInstance().turnOnPush(context);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 通知显示
	 * 
	 * @param context
	 * @param msg
	 */
	public void showNotification(Context context, Msg msg) {

		String title = msg.getTitle();
		subtitle = msg.getContent();

		if (notificationManager == null) {
			notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// 新建一条通知对象
		notification = new Notification();
		// 设置通知的小图标
		notification.icon = R.drawable.push;
		// 在通知到达时，会闪得出现提示
		notification.tickerText = title;
		notification.when = System.currentTimeMillis();// 获取当前系统时间戳
		// 单击执行的操作
		Intent intent = new Intent(con, MessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using notifyID as the request code gives each notification its own PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(con, notifyID,
				intent, 0);
		// 设置通知内容
		notification.setLatestEventInfo(con, title, subtitle, pendingIntent);
		// 添加默认系统声音
		notification.defaults |= notification.DEFAULT_SOUND;
		// 添加默认闪烁灯光
		notification.defaults |= notification.DEFAULT_LIGHTS;
		// 添加默认系统震动
		notification.defaults |= notification.DEFAULT_VIBRATE;
		// 自动消失
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.cancel(notifyID - 1);
		notificationManager.notify(notifyID++, notification);
	}
}
