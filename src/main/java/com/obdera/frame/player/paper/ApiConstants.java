/*
 * Relative endpoint paths for the paper time-point list, the new-format paper and the old-format
 * paper.
 */
package com.obdera.frame.player.paper;

public class ApiConstants {
	// 获取讲义的时间点接口
	public static final String COURSE_TIMELIST_INTERFACE = "/wangxiao/api/getTime.ashx";
	// 获取新讲义的内容接口
	public static final String COURSE_NEW_PAPER_INTEFACE = "/Netwangxiao/api/GetKcjy.aspx";
	// 获取旧讲义的接口
	public static final String COURSE_PAPER_INTERFACE = "/wangxiao/api/getKcjy.ashx";
}
