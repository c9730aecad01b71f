/*
 * File names expected inside a courseware package: the folder for extracted images, the video in
 * MP4, ZIP, key and DAT forms, and the paper, timepoint, config and version XML files.
 * ConfigParser uses FILE_CONFIG to find config.xml inside each subfolder of the package.
 */
package com.obdera.frame.cwarepackage;

public class CwarepackageConstants {

	// 解压图片保存文件夹。
	public static final String IMG = "img";
	/**
	 * 视频文件包内容
	 */
	public static final String FILE_MP4_VIDEOFILE = "videofile.mp4";
	public static final String FILE_ZIP_VIDEOFILE = "videofile.zip";
	public static final String FILE_PAPER = "paper.xml";
	public static final String FILE_TIMEPOINT = "timepoint.xml";
	public static final String FILE_CONFIG = "config.xml";
	public static final String FILE_VERSION = "version.xml";
	public static final String FILE_KEY_VIDEOFILE = "videofile.key";
	public static final String FILE_DAT_VIDEOFILE = "videofile.dat";
}
