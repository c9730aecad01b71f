package com.obdera.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 手机信息
 */
public class PhoneUtil {

	/**
	 * 应用标识, 取manifest中application的meta-data "APPKEY"
	 */
	public static String getAppKey(Context context) {
		return getMetaData(context, "APPKEY");
	}

	/**
	 * 渠道号, 取manifest中application的meta-data "CHANNEL"
	 */
	public static String getChannelID(Context context) {
		return getMetaData(context, "CHANNEL");
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) {
				return String.valueOf(info.metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 设备号(IMEI), 取不到时(无电话模块的平板等)用ANDROID_ID
	 */
	public static String getDeviceID(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			// 没有权限或无电话模块
		}
		if (StringUtil.isEmpty(id)) {
			id = getAndroidID(context);
		}
		return id;
	}

	/**
	 * 品牌 型号
	 */
	public static String getBrandModel(Context context) {
		return Build.BRAND + " " + Build.MODEL;
	}

	/**
	 * 系统版本
	 */
	public static String getPhoneVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 分辨率, 如 1280*800
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 网络类型: wifi/mobile类型名, 无网络时为空
	 */
	public static String getNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return info.getSubtypeName() != null && info.getSubtypeName().length() > 0 ? info.getSubtypeName()
				: info.getTypeName();
	}

	/**
	 * 运营商名称
	 */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 手机号: 1开头的11位数字
	 */
	public static boolean checkPhoneNumber(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
