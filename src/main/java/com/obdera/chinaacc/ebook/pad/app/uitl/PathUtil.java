/*
 * Reads named entries from the shared BaseConfig configuration and returns them as strings. The
 * entries cover folders for books, trial books, images, downloads and shared content, plus API
 * addresses, keys, a member level and a domain. Each getter except the last asks the singleton
 * again on every call, so it reflects the configuration as it stands at call time. Each returns
 * whatever getProperty yields for its key, unchanged.
 */
package com.obdera.chinaacc.ebook.pad.app.uitl;

import com.obdera.frame.config.BaseConfig;

public class PathUtil {

	/**
	 * 存放电子书的文件夹
	 * 
	 * @return
	 */
	public static String getPathBook() {
		String bookpath = BaseConfig.getInstance().getConfig().getProperty("bookpath");
		return  bookpath;
	}
	 /**
     * 分享内容根目录
     * 
     * @return
     */
    public static String getSharePath() {
        String bookpath = BaseConfig.getInstance().getConfig().getProperty("sharepath");
        return  bookpath;
    }

	/**
	 * 存放电子书的试看根目录
	 * 
	 * @return
	 */
	public static String getPathTryBook() {
		String trypath = BaseConfig.getInstance().getConfig().getProperty("trypath");
		return  trypath;
	}

	/**
	 * 存放电子书的图片的根目录
	 * 
	 * @return
	 */
	public static String getPathBookimg() {
		String bookimg = BaseConfig.getInstance().getConfig().getProperty("imagepath");
		return bookimg;
	}

	/**
	 * 存放电子书的根目录
	 * 
	 * @return
	 */
	public static String getPathBookDownload() {
		String bookdownload = BaseConfig.getInstance().getConfig().getProperty("downloadpath");
		return  bookdownload;
	}

	/**
	 * memberlever
	 * 
	 * @return
	 */
	public static String getMemberlever() {
		// The key is spelled memberlever, matching the method name.
		String memberlever = BaseConfig.getInstance().getConfig().getProperty("memberlever");
		return  memberlever;
	}

	/**
	 * domain
	 * 
	 * @return
	 */
	public static String getDoMain() {
		String domain = BaseConfig.getInstance().getConfig().getProperty("domain");
		return  domain;
	}

	/**
	 * memberkey
	 * 
	 * @return
	 */
	public static String getMemberkey() {
		String memberkey = BaseConfig.getInstance().getConfig().getProperty("memberkey");
		return  memberkey;
	}
	
	/**运营平台的key*/
	public static String getPersonkey() {
		// Unlike the method name, the key read here is personal_key.
		String pk = BaseConfig.getInstance().getConfig().getProperty("personal_key");
		return pk;
	}

	/**
	 * memberapi
	 * 
	 * @return
	 */
	public static String getMemberApi() {
		String memberapi = BaseConfig.getInstance().getConfig().getProperty("memberapi");
		return  memberapi;
	}

	/**
	 * 获取运营平台 api
	 * @return
	 */
	public static String getUserApi() {
		// Despite the method name, this reads the portalapi key.
		String portalapi = BaseConfig.getInstance().getConfig().getProperty("portalapi");
		return  portalapi;
	}

	/**
	 * 获取cwareapi api
	 * @return
	 */
	public static String getCwareapi() {
		String cwareapi = BaseConfig.getInstance().getConfig().getProperty("cwareapi");
		return cwareapi;
	}
 
	/***登录密钥*/
	public static String getLoginKey() {
		// The key read here is login_personal_key, not the method name.
		String login_key = BaseConfig.getInstance().getConfig().getProperty("login_personal_key");
		return login_key;
	}

	/***电子书目录地址*/
	public static String getbookDirectory() {
	    // A fixed file name that is never looked up in the configuration, so it carries no folder
	    // and callers must join it to a path themselves.
	    return "list.xml";
	}
	
}
