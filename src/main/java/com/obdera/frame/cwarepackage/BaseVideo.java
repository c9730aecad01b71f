package com.obdera.frame.cwarepackage;

/**
 * 课件视频基类（下载用），字段由子类/解析填充
 */
public class BaseVideo {
	protected String VID;// 视频ID
	protected String title;// 标题
	protected String path;// 本地保存路径
	protected String audiourl;// 音频地址
	protected String videourl;// 视频地址
	protected String videoHDurl;// 高清视频地址
	protected String zipaudiourl;// 音频加密地址
	protected String zipvideourl;// 视频加密地址
	protected String zipvideoHDurl;// 高清视频加密地址
	protected String downloadUrl;// 下载地址
	protected int mediaType;// 媒体类型，见MediaTypeConstants
	protected int downloadStatus;// 下载状态
	protected int downloadSize;// 已下载大小

	public String getVID() {
		return VID;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public String getVideourl() {
		return videourl;
	}

	public String getVideoHDurl() {
		return videoHDurl;
	}

	public String getZipaudiourl() {
		return zipaudiourl;
	}

	public String getZipvideourl() {
		return zipvideourl;
	}

	public String getZipvideoHDurl() {
		return zipvideoHDurl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
}
