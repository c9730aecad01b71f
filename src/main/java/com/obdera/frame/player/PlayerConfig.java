package com.obdera.frame.player;

/**
 * 播放器常量及标签集合
 */
public class PlayerConfig {

	/** LOAD超时时间 单位秒 */
	public static final int LOAD_TIMEOUT = 60;
	/** 边下边播超时时间 单位秒 */
	public static final int LOAD_TIME_AUDIO = 40;
	/** 工具条延期关闭时间 */
	public static final int TOOLBAR_DELAYED_TIME = 10000;
	/** 题目条延期关闭时间 */
	public static final int PAPER_DELAYED_TIME = 3000;

}
