package com.obdera.frame.cwarepackage.download.model;

/**
 * 广播指令常量
 */
public class DownloadBroadcastCMDConstants {

	/**
	 * 错误
	 */
	public static final int ERROR = -1;

	/**
	 * 取消
	 */
	public static final int CANCEL = 0;

	/**
	 * 暂停
	 */
	public static final int PAUSE = 4;

	/**
	 * 正在下载
	 */
	public static final int DOWNLOADING = 5;

	/**
	 * 正在解压
	 */
	public static final int UPZIPING = 6;

	/**
	 * 解压错误
	 */
	public static final int UPZIPERROR = 7;

	/**
	 * 完成
	 */
	public static final int COMPLETED = 8;

}
