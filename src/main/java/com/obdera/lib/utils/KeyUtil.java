package com.obdera.lib.utils;

import android.content.Context;

import com.obdera.lib.crypto.MD5;

/**
 * 本机加密用的key
 */
public class KeyUtil {

	/**
	 * 由ANDROID_ID得到的key(32位, 用作本地AES/DES加密的密钥)
	 */
	public static String getKeyAndroidId(Context context) {
		String id = PhoneUtil.getAndroidID(context);
		return MD5.getMD5(id == null ? "" : id);
	}

	/**
	 * 由设备号得到的key
	 */
	public static String getKeyDeviceId(Context context) {
		String id = PhoneUtil.getDeviceID(context);
		return MD5.getMD5(id == null ? "" : id);
	}
}
