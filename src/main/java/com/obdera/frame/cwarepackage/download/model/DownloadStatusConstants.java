package com.obdera.frame.cwarepackage.download.model;

/**
 * 下载状态常量
 */
public class DownloadStatusConstants {

    /**
     * 未下载
     */
    public static final int NO_DOWNLOAD = 0;

    /**
     * 下载完成
     */
    public static final int DOWNLOADED = 1;
    /**
     * 下载中
     */
    public static final int DOWNLOADING = 2;
    /**
     * 等待
     */
    public static final int WAITING = 3;
    /**
     * 暂停
     */
    public static final int PAUSED = 4;

}
