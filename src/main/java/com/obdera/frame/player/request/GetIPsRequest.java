/*
 * Fetches the address list for one device over HTTP GET and hands the raw ip field of the JSON
 * reply to the listener. getUrl signs the query with the stored deviceID and a fresh timestamp on
 * every call. parseNetworkResponse reports a VolleyError when the body is not JSON or its code is
 * anything but 1.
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

import org.json.JSONObject;

/**
 * 获取ip
 *
 */
public class GetIPsRequest extends StringRequest {
	/**
	 * Kept from construction and read by getUrl; a null id is concatenated into the hash as the
	 * text null.
	 */
	private String deviceID;

	public GetIPsRequest(String deviceID,Response.Listener<String> listener,
			Response.ErrorListener errorListener)  {
		super(Method.GET, "", listener, errorListener);
		this.deviceID = deviceID;
	}
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) { 
		String parsed;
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
		int code = jobject.optInt("code");
		if(code!=1){
			return	Response.error(new VolleyError("获取IP列表失败"));
		}else{
			// optString returns an empty string when ip is absent, so a success can still carry no
			// addresses.
			return	Response.success(jobject.optString("ip"),	HttpHeaderParser.parseCacheHeaders(response)); 
		}
	}
	
	@Override
	public String getUrl() {
		String API = "http://analysis.example/analysisApi/getiplist.shtm";
		Map<String, String> params = new HashMap<String, String>();
		String timeStamp = DateUtil.getString(new Date());
		// Here the timestamp is sent as ptime, not time. The hash covers deviceID, timestamp and
		// suffix in that order.
		params.put("ptime", timeStamp);
		params.put("deviceID", deviceID);
		params.put("platformSource", "1");
		String pkey = MD5.getMD5(deviceID+timeStamp+"YOUR_IP_LIST_SALT");
		params.put("pkey", pkey);
		return StringUtil.getRequestUrl(API, params);
	}
}
