/*
 * Submits a question with a Volley POST and reports the server's reply as a map.
 * parseNetworkResponse decodes the body, parseResult pulls out the fields, and deliverResponse
 * passes the map to the success listener. Errors Volley raises go to the error listener through
 * deliverError, which only delegates to the base class.
 */
package com.obdera.chinaacc.ebook.pad.faq.task;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 答疑-------提交问题请求类
 */
public class FaqSubmitRequest extends Request<Map<String, Object>> {
	private Response.Listener<Map<String, Object>> successListener;
	/**
	 * Returned by getParams as the POST form body; it is created empty in the constructor.
	 */
	Map<String, String> map = null;

	/**
	 * 
	 * @param url
	 *            服务器请求地址
	 * @param listener
	 *            关于网络请求返回的回调
	 */
	public FaqSubmitRequest(String url, Response.Listener<Map<String, Object>> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.successListener = listener;
		map = new HashMap<String, String>();
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
		Map<String, Object> mmp = null;
		try {
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Logger.i("FaqSubmitRequest", result);
			if (!TextUtils.isEmpty(result)) {
				mmp = parseResult(result);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return Response.success(mmp, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return map;
	}

	/**
	 * 解析结果
	 * 
	 * @param result
	 *            服务器返回的json
	 * @return 包含code及其他返回字段的map
	 */
	private Map<String, Object> parseResult(String result) {
		JSONObject jsonObject;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			// Whenever the JSON parses, the map carries code. For example, {"code":"0","msg":"x"}
			// yields code "0" and msg "x". Code "1" adds createTime, topicID and faqID instead of
			// msg. Malformed JSON leaves an empty map, not null.
			if (code != null && code.equals("1")) {
				String createTime = jsonObject.optString("createTime");
				String topicID = jsonObject.optString("topicID");
				String faqID = jsonObject.optString("faqID");
				map.put("createTime", createTime);
				map.put("topicID", topicID);
				map.put("faqID", faqID);
				map.put("code", code);
			} else {
				String msg = jsonObject.optString("msg");
				map.put("msg", msg);
				map.put("code", code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
