/*
 * Video quality codes as strings (standard, HD) and media kind codes as ints (video, audio).
 */
package com.obdera.frame.cwarepackage;

/**
 * 视频类型
 */
public class MediaTypeConstants {
	public static final String VIDEO_STANDARD = "0";
	public static final String VIDEO_HD = "1";

	public static final int VIDEO = 0;
	public static final int AUDIO = 1;
}
