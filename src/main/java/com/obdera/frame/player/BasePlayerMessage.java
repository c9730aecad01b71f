package com.obdera.frame.player;

/** 播放器UI消息CODE */
public class BasePlayerMessage {
	/** 播放器和时间轴 */
	public static final int PLAYER_UPDATE = 0x1000;
	/** 本地声音播放 */
	public static final int LOAD_PLAYER_AUDIO = 0x41001;

}
