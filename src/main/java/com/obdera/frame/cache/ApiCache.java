package com.obdera.frame.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 接口缓存：记录接口上次请求成功的时间，按缓存级别（天数，见CacheLevel）判断是否需要重新请求
 */
public class ApiCache {

	private static final String PREFERENCE_NAME = "api_cache";
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	private static SharedPreferences getPreferences() {
		return BaseApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 缓存是否过期，过期则需要重新请求
	 * 
	 * @param level
	 *            缓存级别，有效天数，CacheLevel.LEVEL0为一直有效
	 * @param api
	 *            接口
	 */
	public static boolean isUpdateCache(int level, String api) {
		long last = getPreferences().getLong(api, 0);
		if (last == 0) {
			return true;
		}
		if (level == CacheLevel.LEVEL0) {
			return false;
		}
		return System.currentTimeMillis() - last >= level * ONE_DAY;
	}

	/**
	 * 记录接口本次请求时间
	 */
	public static void setNowCacheFlag(String api) {
		getPreferences().edit().putLong(api, System.currentTimeMillis()).commit();
	}
}
