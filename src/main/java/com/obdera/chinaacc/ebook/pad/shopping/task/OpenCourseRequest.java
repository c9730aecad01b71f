package com.obdera.chinaacc.ebook.pad.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * 账户余额支付(cashPay),成功开通返回true
 */
public class OpenCourseRequest extends Request<Boolean> {

	private Response.Listener<Boolean> successListener;

	public OpenCourseRequest(String url, Response.Listener<Boolean> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		successListener = listener;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		boolean opened = false;
		try {
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject result = new JSONObject(str);
			opened = "1".equals(result.getString("code")) && result.optBoolean("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(opened, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Boolean response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
