/*
 * Integer message codes 1 to 3 for FAQ list saving and for FAQ fetch failure or success.
 */
package com.obdera.chinaacc.ebook.pad.faq.config;

public class FaqConfig {

	/**
	 * 保存FAQ列表长度消息
	 */
	public static final int SAVE_FAQ_LIST_SUCCESS = 0x1;

	/**
	 * 获取FAQ列表失败消息
	 */
	public static final int GET_QUESTINO_FROM_FAQ_FAIL = 0x2;

	/**
	 * 获取FAQ列表成功消息
	 */
	public static final int GET_QUESTINO_FROM_FAQ_SUCCESS = 0x3;

}
