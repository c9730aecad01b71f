package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: StringRequestWithBody
 * @Description: 网络请求
 */
public class StringRequestWithBody extends StringRequest {
	private static final String TAG = "StringRequestWithBody";
	private Map<String, String> mParams = new HashMap<String, String>();
	private Response.Listener<String> mListener;

	public StringRequestWithBody(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		mListener = listener;
	}

	public StringRequestWithBody(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.POST, url, listener, errorListener);
		mParams = new HashMap<String, String>();

	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			super.deliverResponse(response);
		}
	}
}
