package com.obdera.lib.utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 是否为空(null或空白)
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否有内容(非空白, 且不是"null")
	 */
	public static boolean isNotNull(String str) {
		return !isEmpty(str) && !"null".equals(str);
	}

	/**
	 * 用户名: 4-20位字母、数字或下划线
	 */
	public static boolean checkName(String name) {
		return name != null && name.matches("[A-Za-z0-9_]{4,20}");
	}

	/**
	 * 点播ID统一为3位, 不足的前面补0
	 */
	public static String formatVid(String vid) {
		if (vid == null) {
			return "";
		}
		vid = vid.trim();
		StringBuilder sb = new StringBuilder();
		for (int i = vid.length(); i < 3; i++) {
			sb.append('0');
		}
		return sb.append(vid).toString();
	}

	/**
	 * 拼接GET请求地址: url?k1=v1&k2=v2 (值按UTF-8编码)
	 */
	public static String getRequestUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(entry.getKey()).append('=');
			if (entry.getValue() != null) {
				try {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 把地址中的域名换成ip
	 */
	public static String getIPUrlByDomain(String url, String ip) {
		try {
			String host = new URL(url).getHost();
			return url.replaceFirst("//" + java.util.regex.Pattern.quote(host), "//" + ip);
		} catch (MalformedURLException e) {
			return url;
		}
	}
}
