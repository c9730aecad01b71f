/*
 * Holds one book's download record, field for field with a row of book_download: id, name, path, a
 * downloaded flag, a load state and two size counters. DownLoadBookService fills and stores these
 * fields. Identity rests on bookId alone, so equals, hashCode and compareTo all ignore the other
 * fields, and sorting parses bookId as an integer.
 */
package com.obdera.chinaacc.ebook.pad.shopping.entity;

import java.io.Serializable;

public class DownLoadBook implements Comparable<DownLoadBook>,Serializable{

	public static final int DOWNLOAD_STATE_NONE = 0;
	/** 完成状态 */

	public static final int DOWNLOAD_STATE_FINISH = 1;
	/** 加载状态 */
	public static final int DOWNLOAD_STATE_LODING = 2;
	/** 等待状态 */
	public static final int DOWNLOAD_STATE_WAITING = 3;
	/** 暂停状态 */
	public static final int DOWNLOAD_STATE_PAUSE = 4;
	public static final int PROGRESS_ON_BOOK_EXTRACT_COMPLETE = 90;
	
	public static final float PROGRESS_ON_BOOK_LOADING_FACTOR = 0.9f;
	private static final long serialVersionUID = 1L;
	private int downLoadSize;
	/**
	 * The service treats 1 as a finished download and 0 as pending; insertDown copies this value
	 * into the isdownload column.
	 */
	private int isDownLoad;

	private String bookId;

	private String bookName;
	private String downLoadPath;

	/**
	 * fileSize and downLoadSize are written together by DownLoadBookService.updateDownLoadSize and
	 * start at 0 on insert.
	 */
	private int fileSize;
	
	private int loadState;
	
	
	public int getDownLoadSize() {
		return downLoadSize;
	}

	public void setDownLoadSize(int downLoadSize) {
		this.downLoadSize = downLoadSize;
	}

	public int getIsDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(int isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getDownLoadPath() {
		return downLoadPath;
	}

	public void setDownLoadPath(String downLoadPath) {
		this.downLoadPath = downLoadPath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	/**
	 * The hash is built from bookId only, so two records for the same book in different states
	 * hash alike, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bookId == null) ? 0 : bookId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownLoadBook other = (DownLoadBook) obj;
		if (bookId == null) {
			if (other.bookId != null)
				return false;
		} else if (!bookId.equals(other.bookId))
			return false;
		return true;
	}

	/**
	 * Orders by numeric id, so "5" sorts before "12" (5 - 12 = -7), unlike string order; a
	 * non-numeric or null bookId makes Integer.parseInt throw.
	 */
	@Override
	public int compareTo(DownLoadBook another) {
		return Integer.parseInt(this.getBookId())-Integer.parseInt(another.getBookId());
	}

}
