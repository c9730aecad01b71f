/*
 * Holds the reader's default settings and fixed codes as constants with no behavior; several
 * defaults share a value with a named option.
 */
package com.obdera.chinaacc.ebook.pad.read.config;

/**
 * 阅读器系统配置
 */
public class ReadConfig {
	/**
	 * 阅读界面配置信息的默认值，用户初次进入阅读器，不存在本地配置信息的时候，使用默认值
	 */
	/**
	 * 背景主题（例如：夜间模式、护眼模式、牛皮纸模式等）
	 */
	public static final int READ_THEME_DEFAULT = 0; //默认背景配置
	/**
	 * The six theme values run 0 to 5, and their comments follow the order of the adapter's theme
	 * names; READ_THEME_DEFAULT equals the first.
	 */
	public static final int READ_THEME_ONE = 0; //默认背景
	public static final int READ_THEME_TWO = 1; //黑色背景
	public static final int READ_THEME_THREE = 2; //牛皮纸
	public static final int READ_THEME_FOUR = 3; //蓝色背景
	public static final int READ_THEME_FIVE  = 4; //书味背景
	public static final int READ_THEME_SIX  = 5; //白色背景
	public final static int READ_TEXT_SIZE_DEFAULT = 25; //默认字号
	/**
	 * The default spacing equals READ_LINE_SPACING_NORMAL, so a default and a normal choice cannot
	 * be told apart by value.
	 */
	public static final int READ_LINE_SPACING_DEFAULT = 80; //默认行间距
	public static final int READ_LINE_SPACING_CUSTOM	= 60; //内置系统提供的几种格式之外的xp值
	public static final int READ_LINE_SPACING_NORMAL	= 80; //普通行距
	public static final int READ_LINE_SPACING_BOUTIQUE	= 120; //精品行距
	public final static int READ_TEXT_STYLE_DEFAULT = 1; //默认字体
	public final static int READ_TEXT_STYLE_LTH = 1; //方正兰亭黑字体
	public final static int READ_TEXT_STYLE_NULL = 2; //使用系统自带的字体
	
	public final static int READ_BRIGHTNESS_DEFAULT = 50; //默认亮度(50%)
	
	/**
	 * 关闭翻页动画
	 */
	public static final int MODEL_OF_TURN_PAGE_NONE		= 0;  //翻页模式：无动画
	public static final int MODEL_OF_TURN_PAGE_PAN		= 1;  //翻页模式：平移
	public static final int MODEL_OF_TURN_PAGE_3D  		= 2;  //翻页模式：3D
	
	/**
	 * The default turn-page mode has the same value as MODEL_OF_TURN_PAGE_3D.
	 */
	public static final int MODEL_OF_TURN_PAGE_DEFAULT	= 2;  //默认翻页模式
	
	//休息提示默认值
	public static final int REST_REMINDER_DEFAULT = 1; //默认
	
	//阅读超时默认值
	public static final int READ_TIME_OUT_DEFAULT = 3;

	public static final boolean VOLUME_BTN_TURN_PAGE_DEFAULT = true; //音量键翻页默认打开
	/**
	 * Each of these three codes is a distinct integer.
	 */
	public static final int CODE_OF_TIME_TASK = 428;
	public static final int GET_HTML_CONTENT_OK = 430;

	public static final int GET_HTML_CONTENT_FAIL = 431;
	
}
