/*
 * Payment server address, plugin file name and a device ID left null until assigned.
 */
package com.obdera.chinaacc.ebook.pad.app.config;

public class Constants {
	
	public final static String server_url = "https://msp.alipay.com/x.htm";

	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

	public static String ANDROID_ID;

}
