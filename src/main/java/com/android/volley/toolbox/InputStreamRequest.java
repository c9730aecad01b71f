package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 
* @ClassName: InputStreamRequest 
*/
public class InputStreamRequest extends Request<InputStream> {

	private Map<String, String> mParams = new HashMap<String, String>();

	protected Response.Listener<InputStream> successListener;
	
	public InputStreamRequest(String url, Response.Listener<InputStream> successListener, Response.ErrorListener listener) {
		super(Method.GET, url, listener);
		this.successListener = successListener;
	}

	public InputStreamRequest(int method, String url, Response.Listener<InputStream> successListener, Response.ErrorListener listener) {
		super(method, url, listener);
		this.successListener = successListener;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		InputStream responseData=null;
		if(response!=null){
			responseData=new ByteArrayInputStream(response.data);
		}
		return Response.success(responseData, HttpHeaderParser.parseCacheHeaders(response));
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
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError { 
		HashMap<String, String> headerMap = new HashMap<String, String>(); 
		headerMap.put("User-Agent", Volley.UserAgent);
		return headerMap; 
	}
}
