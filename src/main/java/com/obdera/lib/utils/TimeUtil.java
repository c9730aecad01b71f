package com.obdera.lib.utils;

/**
 * 时间点与秒数的转换
 */
public class TimeUtil {

	/**
	 * "hh:mm:ss"(或"mm:ss", 秒可带小数) 转为秒数
	 */
	public static int getSecond(String time) {
		if (StringUtil.isEmpty(time)) {
			return 0;
		}
		int second = 0;
		for (String part : time.trim().split(":")) {
			second = second * 60 + (int) Double.parseDouble(part.trim());
		}
		return second;
	}

	/**
	 * 秒数转为"hh:mm:ss"
	 */
	public static String getString(int second) {
		return String.format(java.util.Locale.US, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
	}
}
