package com.obdera.frame.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 应用工具类
 */
public class AppUtil {

	private static final String TAG = "AppUtil";

	/**
	 * 退出应用：关闭所有页面并结束进程
	 */
	public static void closeApp(Context context) {
		BaseApplication.getInstance().getActivityManager().popAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 获取apk签名证书的公钥（Base64），获取失败返回空串
	 */
	public static String getPublicKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(
					info.signatures[0].toByteArray()));
			return Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.e(TAG, "获取签名公钥失败" + e.toString());
			return "";
		}
	}
}
