/*
 * Broadcast receiver that dispatches JPush intents by action. Custom messages and received
 * notifications are both parsed by PushMessageParser and passed to PushNotifier.showNotification.
 * An opened notification is first reported to JPush and then handed to
 * PushMessageParser.openMessage. Rich-push callbacks are ignored, and after the device boots the
 * push service is initialised again.
 */
package com.obdera.frame.jpush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every branch except the connection-change and boot cases reads its values from these
		// extras, keyed by the message id.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {// 自定义消息不会展示在通知栏，完全要开发者写代码去处理
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			PushNotifier.showNotification(context, PushMessageParser.parse(bundle, msgId),false);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {// 在通知栏收到通知时
			String msgId=bundle.getString(JPushInterface.EXTRA_MSG_ID);
			PushNotifier.showNotification(context, PushMessageParser.parse(bundle, msgId),false);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {// 用户点击消息通知后的逻辑
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			// The open event is reported to JPush with the same message id before the app acts on
			// the message.
			JPushInterface.reportNotificationOpened(context, msgId);
			PushMessageParser.openMessage(context, PushMessageParser.parse(bundle, msgId));
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			// 富媒体推送回调不做处理
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {// 长连接状态
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		} else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// Restarts the push service once the device has finished booting.
			JPushInterface.init(context);
		}
	}
}
