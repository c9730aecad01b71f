package com.android.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;

import java.io.File;

/**
 * Volley入口(本项目的分支): 建请求队列时记下User-Agent, 供自行发起的下载请求使用
 */
public class Volley {

	/** 默认缓存目录 */
	private static final String DEFAULT_CACHE_DIR = "volley";

	/** 本应用的User-Agent: 包名/版本号 */
	public static String UserAgent = "volley/0";

	public static RequestQueue newRequestQueue(Context context) {
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			UserAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 保留默认值
		}
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		queue.start();
		return queue;
	}
}
