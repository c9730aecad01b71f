package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/*
 * 能对返回结果解析异常的处理
 */
public class InputStreamRequestWithObject extends Request<InputStream> {
	
	private Map<String, String> mParams = new HashMap<String, String>();

	protected Response.Listener successListener;

	public InputStreamRequestWithObject(String url, Response.Listener successListener, Response.ErrorListener listener) {
		super(Method.GET, url, listener);
		this.successListener = successListener;
	}
	
	public InputStreamRequestWithObject(int method, String url, Response.Listener successListener, Response.ErrorListener listener) {
		super(method, url, listener);
		this.successListener = successListener;
	}


	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		Response realResponse;
		try {
			InputStream responseData=null;
			if(response!=null){
				responseData=new ByteArrayInputStream(response.data) ;
			}	
			realResponse=Response.success(responseData, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception je) {
			realResponse=Response.error(new ParseError(je));
		}
		return realResponse;
	}
	
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return this.mParams;
	}

	@Override
	protected void deliverResponse(InputStream response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
