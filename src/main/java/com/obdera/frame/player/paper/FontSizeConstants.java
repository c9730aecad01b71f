/*
 * Integer paper text sizes held as public static constants, so no instance is needed.
 */
package com.obdera.frame.player.paper;

public class FontSizeConstants {
    //字体大小
    public static final int PAPER_TEXT_SIZE_NORMAL = 100;
    /**
     * Smallest value; sizes rise 70, 100, 130, 160.
     */
    public static final int PAPER_TEXT_SIZE_SMALL = 70;
    public static final int PAPER_TEXT_SIZE_BIG = 130;
    public static final int PAPER_TEXT_SIZE_BIGER = 160;
}
