/*
 * Integer codes 1 to 4 for the supported playback speeds.
 */
package com.obdera.frame.player.avplay;

/**
 * 倍播速度常量
 */
public class SpeedConstants {
 
	public static final int SPEED1X0=1;
	public static final int SPEED1X2=2;
	public static final int SPEED1X5=3;
	public static final int SPEED1X8=4;

}
