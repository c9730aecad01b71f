package com.obdera.frame.recommand;

/**
 * 推荐应用信息
 */
public class MoreAppInfo {
	private String appId;// 应用id
	private String packageName;// 包名
	private String appName;// 应用名称
	private String appNameRecommend;// 推荐语
	private String platform;// 平台
	private String siteName;// 网站名称
	private String downloadlink;// 下载地址
	private String appUrl;// 图标地址
	private int orderShow;// 显示顺序

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppNameRecommend() {
		return appNameRecommend;
	}

	public void setAppNameRecommend(String appNameRecommend) {
		this.appNameRecommend = appNameRecommend;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getDownloadlink() {
		return downloadlink;
	}

	public void setDownloadlink(String downloadlink) {
		this.downloadlink = downloadlink;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getOrderShow() {
		return orderShow;
	}

	public void setOrderShow(int orderShow) {
		this.orderShow = orderShow;
	}
}
