/*
 * Stores download settings in the inherited SharedPreferences mSP: the download directory, an
 * on/off download switch that reads as true until first written, and a video-type string. A lazily
 * created shared instance is reached through getInstance, and each write opens an editor and
 * commits straight away.
 */
package com.obdera.frame.cwarepackage.download.model;

import android.content.SharedPreferences;

import com.obdera.frame.db.AppPreference;

/**
 * 下载参数
 */
public class DownloadPreference extends AppPreference {

	/**
	 * 下载路径参数
	 */
	private static final String DOWNLOAD_PATH = "downloadpath";
	/**
	 * 下载开关参数
	 */
	private static final String DOWNLOAD_CHECK = "downloadcheck";
	/**
	 * 缓存类型网络状态参数
	 */
	private static final String DOWNLOAD_VIDEO_TYPE = "download_video_type";

	protected static DownloadPreference INSTANCE;

	/**
	 * Creates the instance on the first call and returns that same one afterwards; the constructor
	 * stays public, so separate instances can also be built.
	 */
	public static DownloadPreference getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DownloadPreference();
		}
		return INSTANCE;
	}

	public DownloadPreference() {
		super();
	}

	/**
	 * 获取下载路径
	 *
	 * @param defaultPath
	 *            默认相对下载路径，当路径为空时返回
	 * @return
	 */
	public String readDownloadPath(String defaultPath) {
		// Returns defaultPath only when no path has yet been written under this key.
		return mSP.getString(DOWNLOAD_PATH, defaultPath);
	}

	/**
	 * 保存下载路径
	 */
	public void writeDownloadPath(String downloadPath) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(DOWNLOAD_PATH, downloadPath);
		// commit writes synchronously, so a read that follows sees the new path.
		editor.commit();
	}

	/**
	 * 保存下载控制开关
	 *
	 * @param isCheck
	 */
	public void writeDownLoadCheck(boolean isCheck) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(DOWNLOAD_CHECK, isCheck);
		editor.commit();
	}

	/**
	 * 获取下载开关
	 *
	 */
	public boolean readDownLoadCheck() {
		return mSP.getBoolean(DOWNLOAD_CHECK, true);
	}

	/**
	 * 读取播放当前菜单的类型
	 *
	 * @return
	 */
	public String readDownloadVideoType() {
		return "";
	}

	/**
	 * 写入点击播放菜单的类型
	 *
	 * @param videoType
	 */
	public void writeDownloadVideoType(String videoType) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(DOWNLOAD_VIDEO_TYPE, videoType);
		editor.commit();
	}

}
