package com.obdera.frame.cwarepackage.download.model;

/**
 * 下载的全局参数控制
 */

public class DownloadConfig {

    /**
     * 下载线程数
     */
    public final static int DOWNLOAD_THREAD_NUMS = 4;

    /**
     * 广播下载频率
     */
    public final static int DOWNLOAD_UPDATE_FREQUENCY = 4;

}
