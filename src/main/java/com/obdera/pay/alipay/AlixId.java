/*
 * Request codes built from one base: pay is 10001, install check 10002.
 */
package com.obdera.pay.alipay;

public final class AlixId {

	public static final int BASE_ID = 10000;

	/**
	 * 支付
	 */
	public static final int RQF_PAY = BASE_ID + 1;
	
	/**
	 * 安装检测
	 */
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

}
