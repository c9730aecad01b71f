// Stand-in for the push client's connection to the school's push server, which can't be had here.
// A message that the connection receives arrives as the broadcast <package>.push.SHOW_NOTIFICATION with the
// extras NOTIFICATION_ACTION, NOTIFICATION_ID, NOTIFICATION_API_KEY, NOTIFICATION_TITLE, NOTIFICATION_MESSAGE,
// NOTIFICATION_URI and NOTIFICATION_DATA; it is handed on unchanged to Notifier.notify. Nothing else is sent.
package com.obdera.frame.push.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obdera.frame.push.notifier.Notifier;

public class PushClient extends BroadcastReceiver {

	public static void start(Context context) {
		context.registerReceiver(new PushClient(), new IntentFilter(context.getPackageName()
				+ ".push.SHOW_NOTIFICATION"), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new Notifier(context).notify(intent.getStringExtra("NOTIFICATION_ACTION"),
				intent.getStringExtra("NOTIFICATION_ID"), intent.getStringExtra("NOTIFICATION_API_KEY"),
				intent.getStringExtra("NOTIFICATION_TITLE"), intent.getStringExtra("NOTIFICATION_MESSAGE"),
				intent.getStringExtra("NOTIFICATION_URI"), intent.getStringExtra("NOTIFICATION_DATA"));
	}
}
