/*
 * Turns a pushed message into a local action picked by its numeric action code. Code 3 posts a
 * notification that opens an in-app screen, code 2 posts a notification and at once launches the
 * DownLoadDailog activity, and code 1 posts a notification that views the uri. Any other or
 * non-numeric code is rebroadcast inside the app. The only state is the Context passed in;
 * PushPreference supplies the icon and the do-not-disturb switches.
 */
package com.obdera.frame.push.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdera.frame.push.download.DownLoadDailog;
import com.obdera.lib.utils.DateUtil;

public class Notifier {

	/**
	 * Set once by the constructor and used for the package name, system services, preferences and
	 * starting activities.
	 */
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public Notifier(Context context) {
		this.context = context;
	}

	/**
	 * 显示
	 * 
	 * @param action
	 * @param notificationId
	 * @param apiKey
	 * @param title
	 * @param message
	 * @param uri
	 * @param data
	 */
	public void notify(String action, String notificationId, String apiKey,
			String title, String message, String uri, String data) {
		try {
			// A null or non-numeric action throws NumberFormatException, which is caught below.
			// For example, "2" reaches downloadFile and "7" reaches the default branch.
			int notifierAction = Integer.parseInt(action);
			switch (notifierAction) {
			case 3:
				startActivity(notificationId, apiKey, title, message, uri,
						data, action);
				break;
			case 2:
				downloadFile(notificationId, apiKey, title, message, uri, data,
						action);
				break;
			case 1:
				openUrl(title, message, uri);
				break;
			// 无动作或其它的一律作其它处理
			default:
				otherBroadcast(action, notificationId, apiKey, title, message,
						uri, data);
				break;
			}
		} catch (NumberFormatException nfe) {
			// For example, an action of "abc" or null ends here, so every message is handled by
			// some branch.
			otherBroadcast(action, notificationId, apiKey, title, message, uri,
					data);
		}
	}

	// 其它推送方式
	private void otherBroadcast(String action, String notificationId,
			String apiKey, String title, String message, String uri, String data) {
		String packageName = context.getPackageName();
		// The action is built from the package name, so package com.example gives
		// "com.example.push.OTHER_NOTIFICATION"; setPackage keeps delivery inside this app.
		final Intent broadcastIntent = new Intent(packageName
				+ ".push.OTHER_NOTIFICATION");
		broadcastIntent.setPackage(packageName);
		// Uses the same NOTIFICATION_* keys as the other paths, so one receiver can read any kind
		// of message the same way.
		broadcastIntent.putExtra("NOTIFICATION_ID", notificationId);
		broadcastIntent.putExtra("NOTIFICATION_API_KEY", apiKey);
		broadcastIntent.putExtra("NOTIFICATION_TITLE", title);
		broadcastIntent.putExtra("NOTIFICATION_MESSAGE", message);
		broadcastIntent.putExtra("NOTIFICATION_URI", uri);
		broadcastIntent.putExtra("NOTIFICATION_ACTION", action);
		broadcastIntent.putExtra("NOTIFICATION_DATA", data);
		context.sendBroadcast(broadcastIntent);
	}

	private void openUrl(String title, String message, String uri) {
		// Shows only when both do-not-disturb checks are false; otherwise the message is dropped
		// without any broadcast.
		if (!PushPreference.getInstance(context).readDisturbCheck()
				&& !isDisturOnTime()) {
			/**
			 * Notification
			 */
			Notification notification = new Notification(PushPreference
					.getInstance(context).getNotificationIcon(), title,
					System.currentTimeMillis());
			Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// 设置该通知的点击事件
			PendingIntent activity = PendingIntent.getActivity(context, 0,
					notifyIntent, 0);
			notification.setLatestEventInfo(context, title, message, activity);
			notification.defaults = Notification.DEFAULT_SOUND;// 默认声音
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_NO_CLEAR;
			NotificationManager manger = (NotificationManager) context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// The fixed id 100 makes a newer URL notification replace an older one.
			manger.notify(100, notification);
		}
	}

	/**
	 * 执行下载动作
	 * 
	 * @param notificationId
	 * @param apiKey
	 * @param title
	 * @param message
	 * @param uri
	 * @param data
	 * @param action
	 */
	private void downloadFile(String notificationId, String apiKey,
			String title, String message, String uri, String data, String action) {
		Intent notifyIntent = new Intent();
		notifyIntent.setClass(context, DownLoadDailog.class);
		// Needed to start an activity from a Context that may not be an Activity.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 标记
		notifyIntent.putExtra("NOTIFICATION_ACTION", action);
		notifyIntent.putExtra("NOTIFICATION_DATA", data);
		notifyIntent.putExtra("NOTIFICATION_URI", uri);
		notifyIntent.putExtra("NOTIFICATION_TITLE", title);
		notifyIntent.putExtra("NOTIFICATION_MESSAGE", message);
		notifyIntent.putExtra("NOTIFICATION_ID", notificationId);
		notifyIntent.putExtra("NOTIFICATION_API_KEY", apiKey);

		// Unlike the other two notifying paths, there is no do-not-disturb check here.
		Notification notification = new Notification(PushPreference.getInstance(
				context).getNotificationIcon(), title,
				System.currentTimeMillis());
		PendingIntent activity = PendingIntent.getActivity(context, 0,
				notifyIntent, 0);
		notification.setLatestEventInfo(context, title, message, activity);
		notification.defaults = Notification.DEFAULT_SOUND;// 默认声音
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_NO_CLEAR;
		NotificationManager manger = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		manger.notify(102, notification);
		// Posts id 102 and also opens the dialog right away, so it appears without a tap.
		context.startActivity(notifyIntent);
	}

	/**
	 * 首页通知
	 * 
	 * @param notificationId
	 * @param apiKey
	 * @param title
	 * @param message
	 * @param uri
	 * @param data
	 * @param action
	 */
	private void startActivity(String notificationId, String apiKey,
			String title, String message, String uri, String data, String action) {
		if (!PushPreference.getInstance(context).readDisturbCheck()
				&& !isDisturOnTime()) {
			Intent notifyIntent = new Intent();
			// An implicit action limited to this package, so an activity in this app must declare
			// it to receive the tap.
			notifyIntent.setAction("pushNotificationDetail");// 推送 action
			notifyIntent.setPackage(context.getPackageName());
			notifyIntent.putExtra("NOTIFICATION_ACTION", action);
			notifyIntent.putExtra("NOTIFICATION_DATA", data);
			notifyIntent.putExtra("NOTIFICATION_URI", uri);
			notifyIntent.putExtra("NOTIFICATION_TITLE", title);
			notifyIntent.putExtra("NOTIFICATION_MESSAGE", message);
			notifyIntent.putExtra("NOTIFICATION_ID", notificationId);
			notifyIntent.putExtra("NOTIFICATION_API_KEY", apiKey);
			notifyIntent.putExtra("isPush", "1");
			
			Notification notification = new Notification(PushPreference
					.getInstance(context).getNotificationIcon(), title,
					System.currentTimeMillis());
			// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this call's
			// extras, so a tap opens the latest message rather than an older one.
			PendingIntent activity = PendingIntent.getActivity(context, 0,
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message, activity);
			notification.defaults = Notification.DEFAULT_SOUND;// 默认声音
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_NO_CLEAR;
			NotificationManager manger = (NotificationManager) context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// The fixed id 101 makes a newer message of this kind replace the shown one.
			manger.notify(101, notification);
		}
	}

	private boolean isDisturOnTime() {
		// True only when the preference switch is on and DateUtil.isOnSetTime with the fixed
		// arguments 19 and 8 also returns true.
		boolean isOnTime = PushPreference.getInstance(context)
				.isDisturOnTime()
				&& DateUtil.isOnSetTime(19, 8); // 判断是否在设置勿扰时间内
		return isOnTime;
	}

}
