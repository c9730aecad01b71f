/*
 * Holds the Alipay server URL as a shared public constant.
 */
package com.obdera.pay.alipay;

public class Constant {

	// url地址
	public static final String server_url = "https://msp.alipay.com/x.htm";

}
