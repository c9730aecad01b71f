package com.obdera.chinaacc.ebook.pad.faq.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 问答、笔记列表中的时间显示
 */
public class DateUtils {

	/**
	 * 解析"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd HH:mm"格式的时间，失败返回null
	 */
	private static Date parse(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 格式化为"yyyy-MM-dd HH:mm"(去掉秒)
	 */
	public static String formatDate(String date) {
		Date d = parse(date);
		return d == null ? (date == null ? "" : date) : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	/**
	 * 格式化为"MM月dd日 HH:mm"
	 */
	public static String getFormatDateStr4(String date) {
		Date d = parse(date);
		return d == null ? (date == null ? "" : date) : new SimpleDateFormat("MM月dd日 HH:mm").format(d);
	}
}
