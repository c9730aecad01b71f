package com.obdera.chinaacc.ebook.pad.read.entity;

/**
 * 书签
 */
public class Bookmark {
	private String uid;
	private String bookId;
	private String chapterId;
	/** 书签所在页的内容摘要 */
	private String content;
	private String date;
	/** 段落id和偏移 */
	private String pidAndOffset;
	/** 阅读进度 */
	private String progressStr;
	/** 所在html(小节)的序号 */
	private int sectionIndex;

	public boolean forShowChapter = false; // 是否只用于显示章节标题

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPidAndOffset() {
		return pidAndOffset;
	}

	public void setPidAndOffset(String pidAndOffset) {
		this.pidAndOffset = pidAndOffset;
	}

	public String getProgressStr() {
		return progressStr;
	}

	public void setProgressStr(String progressStr) {
		this.progressStr = progressStr;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}
}
