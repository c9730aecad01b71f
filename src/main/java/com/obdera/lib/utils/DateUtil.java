package com.obdera.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * yyyy-MM-dd HH:mm:ss (接口time参数)
	 */
	public static String getString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateString(Date date) {
		return getString(date);
	}

	/**
	 * yyyy-MM-dd
	 */
	public static String getDateNoTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * 当前时间是否在设定时段内[startHour点, endHour点), 可跨夜(如19点到次日8点)
	 */
	public static boolean isOnSetTime(int startHour, int endHour) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (startHour <= endHour) {
			return hour >= startHour && hour < endHour;
		}
		return hour >= startHour || hour < endHour;
	}
}
