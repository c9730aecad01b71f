/*
 * Fetches a single server address over HTTP GET and delivers it as one string of the form ip#msg.
 * Volley reads the address from getUrl, which rebuilds the query with a fresh timestamp and MD5
 * key on each call. parseNetworkResponse turns the JSON body into either that string or a
 * VolleyError.
 */
package com.obdera.frame.player.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIPRequest extends StringRequest {


	public GetIPRequest(Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The empty URL argument is not what gets requested; getUrl below supplies the address.
		super(Method.GET, "", listener, errorListener);

	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) { 
		String parsed;
		String ip = "";
	    try {
	        parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
	    } catch (UnsupportedEncodingException e) {
	        parsed = new String(response.data);
	    }
	    JSONObject jobject;
		try {
			jobject = new JSONObject(parsed);
		} catch (Exception e) {
			e.printStackTrace();
			return	Response.error(new VolleyError());
		} 
		// optInt yields 0 when code is missing or not numeric, so such a body also counts as a
		// failure.
		int code = jobject.optInt("code");
		if(code!=1){
			return Response.error(new VolleyError("获取单个IP失败"));
		}else{
			ip = jobject.optString("serverIp");
			String time = "";
			try {
				time = new JSONObject(jobject.optString("timeParam")).optString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ip = ip + "#"+time;
		}
		return Response.success(ip,	HttpHeaderParser.parseCacheHeaders(response)); 
	}
	

	@Override
	public String getUrl() {
		String API = "http://analysis.example/analysisApi/getServerIP.shtm";
		Map<String, String> params = new HashMap<String, String>();
		String platformSource="1";
		String timeStamp = DateUtil.getString(new Date());
		params.put("time", timeStamp);
		params.put("platformSource", platformSource);
		// The same timeStamp goes into both the time parameter and the hash, which covers
		// platformSource, timestamp and suffix in that order.
		String pkey = MD5.getMD5(platformSource+timeStamp+"YOUR_SERVER_IP_SALT");
		params.put("pkey", pkey);
		return StringUtil.getRequestUrl(API, params);
	}


}
