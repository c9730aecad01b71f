package com.obdera.chinaacc.ebook.pad.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 校验购物车(mergerOrderBook)。code: 18 返回服务器认可的图书id(books), 19 服务器时间错误, 39 购物车信息错误
 */
public class HasSelectedRequest extends Request<HashMap<String, Object>> {

	private static final int CODE_BOOKS = 18;
	private static final int CODE_TIME_ERROR = 19;
	private static final int CODE_CART_ERROR = 39;

	private Response.Listener<HashMap<String, Object>> successListener;

	public HasSelectedRequest(String url, Response.Listener<HashMap<String, Object>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		successListener = listener;
	}

	@Override
	protected Response<HashMap<String, Object>> parseNetworkResponse(NetworkResponse response) {
		HashMap<String, Object> map = null;
		try {
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject result = new JSONObject(str);
			String code = result.getString("code");
			map = new HashMap<String, Object>();
			if ("1".equals(code)) {
				List<String> books = new ArrayList<String>();
				String ids = result.optString("bookIDs");
				if (StringUtil.isNotNull(ids)) {
					books.addAll(Arrays.asList(ids.split(",")));
				}
				map.put("code", CODE_BOOKS);
				map.put("books", books);
			} else if ("-19".equals(code)) {
				map.put("code", CODE_TIME_ERROR);
			} else {
				map.put("code", CODE_CART_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(HashMap<String, Object> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
