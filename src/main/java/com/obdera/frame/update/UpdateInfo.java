package com.obdera.frame.update;

/**
 * 版本更新信息
 */
public class UpdateInfo {
	private String verCode;// 版本号
	private String verName;// 版本名称
	private String newInfo;// 更新内容
	private String path;// apk下载地址
	private String isForce;// 是否强制更新，"1"强制

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public String getNewInfo() {
		return newInfo;
	}

	public void setNewInfo(String newInfo) {
		this.newInfo = newInfo;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIsForce() {
		return isForce;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}
}
