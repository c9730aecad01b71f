/*
 * Fetches per-book question counts with a Volley GET: the body is decoded with the charset from
 * its headers, parsed into FaqAnswer items, and handed to the success listener on delivery. An
 * empty body, or a reply whose code is not "1", reaches the listener as null rather than through
 * the error listener.
 */
package com.obdera.chinaacc.ebook.pad.faq.task;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.pad.faq.entity.FaqAnswer;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答疑-------获得问题和回答的数目
 */
public class FaqAnswerCountRequest extends Request<List<FaqAnswer>> {
	private Response.Listener<List<FaqAnswer>> successListener;
	private String TAG = "FaqAnswerCountRequest";
	/**
	 * Returned by getParams as the request parameters; it is created empty in the constructor and,
	 * being package-visible, can be filled by other classes in this package.
	 */
	Map<String, String> map = null;
	/**
	 * 
	 * @param url
	 *            服务器请求地址
	 * @param listener
	 *            关于网络请求返回的回调
	 */
	public FaqAnswerCountRequest(String url, Response.Listener<List<FaqAnswer>> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.successListener = listener;
		 map = new HashMap<String, String>();
	}

	@Override
	protected Response<List<FaqAnswer>> parseNetworkResponse(NetworkResponse response) {
		List<FaqAnswer> list = null;
		try {
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Logger.i(TAG, "response result = " + result);
			if (!TextUtils.isEmpty(result)) {
				list = parseFaqList(result);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The result is always reported as a success, so the error listener only sees errors
		// Volley raises itself. The list is null here if the body was empty or its charset could
		// not be decoded.
		return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<FaqAnswer> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return map;
	}

	/**
	 * 解析FAQ list
	 * 
	 * @param result
	 *            服务器返回的json
	 * @return list
	 */
	private List<FaqAnswer> parseFaqList(String result) {
		JSONObject jsonObject;
		List<FaqAnswer> list = new ArrayList<FaqAnswer>();
		if (StringUtil.isNotNull(result)) {
			try {
				jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				// optString returns "" for a missing code, so that case also takes the else branch
				// and yields null. For example,
				// {"code":"1","faqCntList":[{"productID":"12","faqCnt":"3"}]} gives one FaqAnswer
				// with book id "12" and count "3". Code "1" without faqCntList gives an empty
				// list.
				if (code != null && code.equals("1")) {
					if (jsonObject.has("faqCntList")) {
						JSONArray faqList = jsonObject.getJSONArray("faqCntList");
						int listSize = faqList.length();
						for (int i = 0; i < listSize; i++) {
							JSONObject jb = faqList.getJSONObject(i);
							FaqAnswer faqAnswer = new FaqAnswer();
							
							faqAnswer.setBookId(jb.optString("productID"));
							faqAnswer.setFaqCnt(jb.optString("faqCnt"));
							list.add(faqAnswer);
						}
					}
				} else {
					String msg = jsonObject.optString("msg");
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
