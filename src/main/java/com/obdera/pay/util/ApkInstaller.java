package com.obdera.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 安装随应用打包在 res/raw 中的支付插件apk
 */
public class ApkInstaller {

	/**
	 * 把raw资源复制到缓存目录,再调起系统安装界面
	 */
	public static void installFromRaw(Activity activity, int rawId) {
		File apk = new File(activity.getCacheDir(), "temp_plugin.apk");
		try {
			InputStream in = activity.getResources().openRawResource(rawId);
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			Log.e("ApkInstaller", "复制安装包失败:" + e.toString());
			return;
		}
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
