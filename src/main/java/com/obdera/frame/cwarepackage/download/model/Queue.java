/*
 * Holds one entry of the course download queue as a serializable bean. It carries the ids, the
 * name, the download and play addresses, the index, the media type and the downloaded size, each
 * set and read only through plain getters and setters with no checks.
 */
package com.obdera.frame.cwarepackage.download.model;

import java.io.Serializable;

/**
 * 下载队列实体对象
 */
public class Queue implements Serializable {

    /**
     * Kept fixed so Java serialization still matches saved instances while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 课件ID 用于写入文件目录
     */
    private String cwareid;
    /**
     * 课件视频名称
     */
    private String name;
    /**
     * 课件下载地址
     */
    private String downloadUrl;
    /**
     * 课件索引 0:为课件概况或封面
     */
    private int index;
    /**
     * 课件播放地址
     */
    private String cwareUrl;
    /**
     * 视频ID
     */
    private String vid;
    /**
     * 课件ID
     */
    private String cwid;
    /**
     * 媒体类型
     */
    private int mediaType;
    /**
     * Starts at 0 for a new entry, and is read and written through getDownloadSize and
     * setDownloadSize.
     */
    private int downloadedSize = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returns cwid, which is a separate field from the cwareid returned by getCwareID; setting one
     * never changes the other.
     */
    public String getCwId() {
        return cwid;
    }

    public void setCwId(String cwid) {
        this.cwid = cwid;
    }

    public String getVID() {
        return vid;
    }

    public void setVID(String vID) {
        vid = vID;
    }

    public String getCwareUrl() {
        return cwareUrl;
    }

    public void setCwareUrl(String cwareUrl) {
        this.cwareUrl = cwareUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * 设置课件ID 用于写入文件目录
     *
     * @param cwareid
     */
    public void setCwareID(String cwareid) {
        this.cwareid = cwareid;
    }

    /**
     * 获取课件ID
     */
    public String getCwareID() {
        return cwareid;
    }

    public int getDownloadSize() {
        return downloadedSize;
    }

    /**
     * Any int is stored as given, including a negative one.
     */
    public void setDownloadSize(int downloadSize) {
        downloadedSize = downloadSize;
    }
}
