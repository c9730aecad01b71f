/*
 * Platform codes as strings for phone, pad and network TV.
 */
package com.obdera.frame.config;

/**
 * 平台常量
 */
public class PlatformConstants {
	public static final String PHONE = "1";
	public static final String PAD = "7";
	public static final String TV = "8";// 网络电视
}
