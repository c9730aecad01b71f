/*
 * Normalizes strings for display: null, empty, or the text "null" in any letter case become a
 * placeholder (a fixed default, or the caller's replaceStr); any other string passes through
 * unchanged.
 */
package com.obdera.chinaacc.ebook.pad.exam.uitl;

import android.text.TextUtils;

public class StringChecker {
	// 替换null
	public static String replaceNullStr(String str){
		if (TextUtils.isEmpty(str)|| "null".equalsIgnoreCase(str)) {
			return "暂无";
		}else {
			return str;
		}
	}
	// 替换null
	public static String replaceNullStr(String str, String replaceStr){
		if (TextUtils.isEmpty(str)|| "null".equalsIgnoreCase(str)) {
			return replaceStr;
		}else {
			return str;
		}
	}

}
