/*
 * Cache validity levels. Each value is the number of days an entry stays valid, and 0 means it
 * never expires.
 */
package com.obdera.frame.cache;

public class CacheLevel {

	public static final int LEVEL0 = 0; // 一直都有效
	public static final int LEVEL1 = 1; // 一天有效
	public static final int LEVEL3 = 3; // 三天内有效
	public static final int LEVEL7 = 7; // 七天内有效
	public static final int LEVEL10 = 10; // 十天内有效
	public static final int LEVEL30 = 30; // 三十天内有效
}
