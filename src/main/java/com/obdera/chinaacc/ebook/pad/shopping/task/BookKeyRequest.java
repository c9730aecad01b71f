package com.obdera.chinaacc.ebook.pad.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 获取图书解压密钥(getEbookKey),返回原始JSON串,由调用者解析
 */
public class BookKeyRequest extends Request<String> {

	private Response.Listener<String> successListener;

	public BookKeyRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		successListener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
