/*
 * Rewrites media addresses between an rtsp streaming host, an http download host and an http
 * mobile host, either by swapping a known leading prefix or by prepending the target host to a
 * bare path. All methods are static and keep no state. Each tests prefixes in a fixed order, so
 * the first match wins. The mobile variants then add query parameters, choosing '&' or '?' by
 * whether the address already contains a query.
 */
package com.obdera.frame.player.avplay;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

public class PlayUrlUtil {

	public static final String RTSP_REAL = "rtsp://real";
	public static final String HTTP_RES = "http://res";
	public static final String HTTP_MOBILE = "http://mobile";
	public static final String HTTP_8080 = "http://v.cdn.example:8080";
	public static final String MOBILE_HEADER = "http://mobile.cdn.example";
	public static final String DOWNLOAD_HEADER = "http://res.cdn.example";
	public static final String ONLINE_HEADER = "rtsp://real.cdn.example";

	/**
	 * 检查网络地址
	 * 
	 * @param url
	 * @return
	 */
	public static boolean detectUrl(String url) {
		boolean flag = (url != null) && (url != "") && (url.startsWith("http") || url.startsWith("rtsp"));
		return flag;
	}

	public static String getRtsp(String url) {
		return url.replaceAll("http", "rtsp").replaceAll(":8080", "");
	}

	public static String getOnlineUrl(String url) {
		// 统一转化为rtsp流地址
		if (!url.startsWith("rtsp")) {
			if (url.startsWith(HTTP_RES)) {
				url = url.replaceFirst(HTTP_RES, "rtsp://real");
			} else if (url.startsWith(HTTP_MOBILE)) {
				url = url.replaceFirst(HTTP_MOBILE, "rtsp://real");
			} else if (url.startsWith("http://v")) {
				// replaceFirst reads HTTP_8080 as a regex; if it is absent, the address is
				// returned unchanged.
				url = url.replaceFirst(HTTP_8080, ONLINE_HEADER);
			} else if (url.startsWith("/")) {
				url = ONLINE_HEADER + url;
			} else {
				url = ONLINE_HEADER + "/" + url;
			}
		}
		return url;
	}

	/**
	 * 得到手机版地址
	 * 
	 * @param url
	 * @param sid
	 * @return
	 */
	public static String getOnlineMobileUrl(String url, String sid) {
		// Stays empty when StringUtil.isNotNull rejects url.
		String playurl = "";
		if (StringUtil.isNotNull(url)) {
			if (url.startsWith(RTSP_REAL)) {
				playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
			} else if (url.startsWith(HTTP_RES)) {
				playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
			} else if (url.startsWith("http://v")) {
				playurl = url.replaceFirst(HTTP_8080, MOBILE_HEADER);
			} else if (url.startsWith("/")) {
				playurl = MOBILE_HEADER + url;
			} else {
				playurl = MOBILE_HEADER + "/" + url;
			}
			if (StringUtil.isNotNull(sid)) {
				// "…/a?x=1" becomes "…/a?x=1&sid=s"; without a query, "?sid=s" is added instead.
				if (playurl.contains("?")) {
					playurl = playurl + "&sid=" + sid;
				} else {
					playurl = playurl + "?sid=" + sid;
				}
			}

		}
		return playurl;

	}

	/**
	 * 得到下载地址
	 * 
	 * @param url
	 * @return
	 */
	public static String getDownloadUrl(String url) {
		// Other http addresses, mobile ones included, pass through unchanged.
		if (url.startsWith("http")) {
			if (url.startsWith("http://v")) {
				url = url.replaceFirst(HTTP_8080, DOWNLOAD_HEADER);
			}
		} else if (url.startsWith(RTSP_REAL)) {
			url = url.replaceFirst(RTSP_REAL, HTTP_RES);
		} else if (url.startsWith("/")) {
			url = DOWNLOAD_HEADER + url;
		} else {
			url = DOWNLOAD_HEADER + "/" + url;
		}
		return url;
	}

	/**
	 * 得到手机版地址
	 * 
	 * @param url
	 * @param sid
	 * @param msg
	 * @param time
	 * @return
	 */
	public static String getOnlineMobileChainUrl(String url, String sid, String msg, String time) {
		String playurl = "";
		if (StringUtil.isNotNull(url)) {
			if (url.startsWith(RTSP_REAL)) {
				playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
			} else if (url.startsWith(HTTP_RES)) {
				playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
			} else if (url.startsWith("http://v")) {
				playurl = url.replaceFirst(HTTP_8080, MOBILE_HEADER);
			} else if (url.startsWith("/")) {
				playurl = MOBILE_HEADER + url;
			} else {
				playurl = MOBILE_HEADER + "/" + url;
			}
			// sid, time and msg are appended whether or not they are set, always in that order.
			if (playurl.contains("?")) {
				playurl = playurl + "&sid=" + sid + "&time=" + time + "&msg=" + msg;
			} else {
				playurl = playurl + "?sid=" + sid + "&time=" + time + "&msg=" + msg;
			}
			Logger.i("PlayUrlUtil", "url======" + playurl);
		}
		return playurl;

	}
}
