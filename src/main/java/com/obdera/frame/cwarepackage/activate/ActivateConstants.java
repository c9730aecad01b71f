/*
 * Courseware activation constants. key0 is the DES key ConfigParser uses to decrypt config.xml;
 * the class also holds a second personal key, the key-fetch path, and status codes for an
 * activation's result.
 */
package com.obdera.frame.cwarepackage.activate;

public class ActivateConstants {
	public static final String key0 = "YOUR_DES_KEY";
	public static final String PERSONAL_KEY2 = "YOUR_PERSONAL_KEY2";
	public static final String GET_KEY_URL = "/Course/getCwareKey";

	/**
	 * The codes run from 1 to 11. Code 4 marks an activation still in progress rather than a final
	 * result.
	 */
	public static final int ACTIVATE_STATUS_SUCCESS = 1; // 激活成功

	public static final int ACTIVATE_STATUS_FAULT = 2; // 激活失败

	public static final int ACTIVATE_STATUS_UNKNOWN = 3; // 未知错误

	public static final int ACTIVATE_STATUS_DOING = 4; // 激活进行中

	public static final int ACTIVATE_STATUS_KEYFAULT = 5; // 密钥获取失败

	public static final int ACTIVATE_STATUS_NETWORK = 6; // 网络连接失败

	public static final int ACTIVATE_STATUS_NOBUY = 7; // 没有购买

	public static final int ACTIVATE_STATUS_FILEERROR = 8; // MP4文件获取失败

	public static final int ACTIVATE_STATUS_DOWNLOADED = 9; // 已经下载

	public static final int ACTIVATE_STATUS_NOSPACE = 10; // 没有足够空间

	public static final int ACTIVATE_STATUS_UNZIPFAULT = 11; // 解压缩失败
}
