package com.obdera.frame.player.avplay;

/**
 * 播放器滑动监听
 */
public interface PlayerSpeedListener {
	/**
	 * 播放器水平滑动时调用
	 * @param speed
	 * 滑动距离占当前窗口宽度的比例
	 */
	void speedOn(float speed);

	/**
	 * 手指抬起、滑动结束时调用
	 */
	void speedOff();

	/**
	 * 水平滑动后抬起手指时调用
	 */
	void speedSuc();

}
