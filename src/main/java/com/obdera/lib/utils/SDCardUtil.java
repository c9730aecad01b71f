package com.obdera.lib.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD卡(外部存储)检测
 */
public class SDCardUtil {

	/**
	 * SD卡是否已挂载可写
	 */
	public static boolean detectAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部SD卡是否已挂载
	 */
	public static boolean detectEXTSDMounted() {
		return detectAvailable();
	}

	/**
	 * 目录是否可用: 该目录(或尚未创建时其最近的已存在上级目录)可写
	 */
	public static boolean detectAvailableDirectory(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.isDirectory() && dir.canWrite();
	}

	/**
	 * 可用的存储根目录, 没有时返回空串
	 */
	public static String getAvailableDirectory() {
		if (detectAvailable()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	/**
	 * 目录所在存储的剩余空间是否不少于size(MB)
	 */
	public static boolean detectStorage(int size, String path) {
		return new File(path).getUsableSpace() >= size * 1024L * 1024L;
	}
}
