package com.obdera.pay.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 检测支付宝安全支付服务(插件)是否已安装
 */
public class MobileSecurePayHelper {

	/** 支付宝安全支付服务的包名 */
	static final String MSP_PACKAGE = "com.alipay.android.app";

	private Activity mContext;

	public MobileSecurePayHelper(Activity context) {
		this.mContext = context;
	}

	/**
	 * @return 已安装返回true;未安装时提示用户并返回false
	 */
	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(MSP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(mContext, "请先安装支付宝安全支付服务", Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
