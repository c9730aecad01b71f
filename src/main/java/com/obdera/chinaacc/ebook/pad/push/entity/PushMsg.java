package com.obdera.chinaacc.ebook.pad.push.entity;

/**
 * 推送消息
 */
public class PushMsg {
	private String title;
	private String message;// 是否已读，1已读
	private String updateTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
