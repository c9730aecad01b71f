/*
 * Holds the stats API base URL and the key appended to the input before MD5 signing.
 */
package com.obdera.frame.analysis;

public class ApiConstants {
	// 接口域名
	public static final String DOMAINAPI = "http://stats.example/analysisApi";
	// 加密串
	public static final String PERSONAL_KEY = "YOUR_PERSONAL_KEY";
}
