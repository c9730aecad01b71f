package com.obdera.chinaacc.ebook.pad.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.ebook.pad.push.service.MsgService;

/**
 * 接收推送消息，保存消息标题
 */
public class PushMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new MsgService(context).insertPushMsg(intent.getStringExtra("NOTIFICATION_TITLE"));
	}
}
