/*
 * Reads push notification settings from a private shared preferences file named
 * client_preferences, through a lazily created shared instance; each getter falls back to false or
 * 0 when its key is absent.
 */
package com.obdera.frame.push.notifier;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreference {
	protected static PushPreference INSTANCE;
	private SharedPreferences sharedPrefs;

	public PushPreference(Context context) {
		super();
		sharedPrefs = context.getSharedPreferences(
				"client_preferences",
				Context.MODE_PRIVATE);
	}

	public static PushPreference getInstance(Context context) {
		// Only the first call builds the instance; later calls reuse it and ignore their context
		// argument.
		if (INSTANCE == null) {
			INSTANCE = new PushPreference(context);
		}
		return INSTANCE;
	}

	public boolean isDisturOnTime() {
		return sharedPrefs.getBoolean("readDisturbOnTime", false);
	}

	public boolean readDisturbCheck() {
		return sharedPrefs.getBoolean("readDisturbCheck", false);
	}

	public int getNotificationIcon() {
		return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
	}
}
