/*
 * Holds shared format patterns, here a 24-hour time pattern.
 */
package com.obdera.chinaacc.ebook.pad.exam.uitl;

public class Constants {
	// 时分秒格式
	public static final String HOUR_MINUTE_SECOND = "HH:mm:ss";
}
