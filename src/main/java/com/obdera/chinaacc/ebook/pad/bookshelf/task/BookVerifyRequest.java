/*
 * Sends a Volley GET request for a verification call and flattens the JSON reply into a map that
 * goes to the success listener. parseNetworkResponse decodes the body with the header charset, and
 * parseBook picks which keys to copy according to the code field. The result is always reported as
 * success, and it is null only for an empty body or an unsupported charset.
 */
package com.obdera.chinaacc.ebook.pad.bookshelf.task;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookVerifyRequest extends Request<Map<String, Object>> {

	private Response.Listener<Map<String, Object>> successListener;

	public BookVerifyRequest(String url,
			Response.Listener<Map<String, Object>> successListener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(
			NetworkResponse response) {
		Map<String, Object> books = null;
		String parsed;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			if (!TextUtils.isEmpty(parsed)) {
				books = parseBook(parsed);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(books,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

	/**
	 * Never returns null. Code "1" yields code, cardMoney and recharegeMoney, and any other code
	 * yields code and msg. In each branch every read comes before the puts, so a missing key makes
	 * the catch return an empty map, and callers should check for code before reading the other
	 * keys.
	 */
	private Map<String, Object> parseBook(String result) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			String code = jsonObj.getString("code");
			if (code != null && code.equals("1")) {
				code = jsonObj.getString("code");
				String cardMoney = jsonObj.getString("cardMoney");
				String recharegeMoney = jsonObj.getString("recharegeMoney");
				map.put("code", code);
				map.put("cardMoney", cardMoney);
				map.put("recharegeMoney", recharegeMoney);
			} else {
				String msg = jsonObj.getString("msg");
				map.put("code", code);
				map.put("msg", msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

}
