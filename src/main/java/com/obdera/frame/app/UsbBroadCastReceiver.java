/*
 * Reacts to SD card media broadcasts. On eject it closes the app through AppUtil. On mount it
 * reopens the SD database only if the app's activity manager reports at least one activity.
 */
package com.obdera.frame.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;

public class UsbBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {// sd卡被移除

			Logger.i("usb", "sd卡移除");
			AppUtil.closeApp(context);

		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {// sd卡存在
			Logger.i("usb", "sd卡挂载");
			int size = BaseApplication.getInstance().getActivityManager()
					.getActivitySize();
			// A size of 0 means no activity is registered, so the database is not reopened on
			// mount.
			if (size > 0)
				DBHelper.getInstance().openSDDatabase();
		}
	}
}
