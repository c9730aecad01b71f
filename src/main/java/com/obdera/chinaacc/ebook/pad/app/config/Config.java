/*
 * Shared integer codes that mark results and navigation targets and are compared by value. The
 * status codes from 3 to 404 all differ from one another. None of them equals the list or key
 * values declared further down.
 */
package com.obdera.chinaacc.ebook.pad.app.config;

public class Config {
	public static final int MAJOR_SAVE_SUCCESS = 3;
	public static final int BOOK_GAIN_SUCCESS = 4;
	public static final int BOOK_GAIN_FAULT = 5;
	public static final int BOOK_SAVE_SUCCESS = 6;
	public static final int BOOK_SAVE_FAULT = 7;
	public static final int GO_VERIFT_CARD = 8;
	public static final int GO_BOOK_SHOPP = 9;
	public static final int GO_BOOK_DETAIL = 10;
	public static final int GO_BOOK_BUY = 11;
	public static final int GO_BOOK_DELETE = 12;
	public static final int HAS_SAVE_SUCCESS = 16;
	public static final int HAS_SAVE_FAULT = 17;
	public static final int HAS_NET_SUCCESS = 18;
	public static final int HAS_NET_FAULT = 19;
	public static final int DOWNLOAD_PATH_FAULT = 29;
	public static final int DOWNLOAD_INFO_SUCCESS = 30;
	public static final int DOWNLOAD_INFO_FAULT = 31;
	public static final int DIRECTORY_SUCCESS = 36;
	public static final int DIRECTORY_FAULT = 37;
	public static final int USER_NO_SHOPINGBOOK = 38;
	public static final int HAS_USER_SHOP_SUCCESS = 39;
	public static final int MAJOR_DATE_SUCCESS = 40;
	public static final int ORDER_DIALOG_RETRY = 41;
	public static final int ORDER_DIALOG_CLEAN = 42;
	public static final int ONLINE_FAULT = 404;
	
	/**
	 * TOPICLIST and SHELFLIST both equal 15, so a check against one of these values also matches
	 * the other.
	 */
	public static final int TOPICLIST = 15;
	public static final int SHELFLIST = 15;
	
	/**
	 * BOOKSHELF_KEY and BOOKLIST_KEY are both 500; as with the pair above, their equal values mean
	 * one switch cannot hold both as separate case labels.
	 */
	public static final int BOOKSHELF_KEY = 500;
	public static final int BOOKLIST_KEY = 500;
	
}
