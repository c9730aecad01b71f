/*
 * Builds a push name by joining the app key and Android ID with an underscore.
 */
package com.obdera.frame.push.notifier;

import android.content.Context;

import com.obdera.lib.utils.PhoneUtil;

public class AppUtil {
	public static String getPushname(Context context) {
		return PhoneUtil.getAppKey(context) + "_"
				+ PhoneUtil.getAndroidID(context);
	}
}
