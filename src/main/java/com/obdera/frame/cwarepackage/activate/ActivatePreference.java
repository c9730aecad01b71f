/*
 * Stores and reads an import path in shared preferences through one lazily created instance using
 * the inherited mSP; reads fall back to a caller value and writes save before returning.
 */
package com.obdera.frame.cwarepackage.activate;

import android.content.SharedPreferences;

import com.obdera.frame.db.AppPreference;

/**
 * 
 * @see 激活用SharedPreference
 * 
 */
public class ActivatePreference extends AppPreference {
	/** 导入路径 */
	private final static String IMPORT_PATH = "importpath";
	/** SharedPreference实例 */
	protected static ActivatePreference INSTANCE = null;

	/** 取得SharedPreference单例 */
	public static ActivatePreference getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ActivatePreference();
		}
		return INSTANCE;
	}

	/** 读导入路径 */
	public String readImportPath(String defaultValue) {
		// Gives back defaultValue until a path has been written.
		return mSP.getString(IMPORT_PATH, defaultValue);
	}

	/** 写入导入路径 */
	public void writeImportPath(String path) {
		// The edit is committed synchronously, so the path is saved when this returns.
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(IMPORT_PATH, path);
		// 提交所有数据到本地
		editor.commit();
	}
}
