package com.obdera.chinaacc.ebook.pad.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取订单详情(getOrderDetail):code,orderid,countMoney,cardMoney,usercard,payMoney,msg
 */
public class OrderRequest extends Request<Map<String, Object>> {

	private Response.Listener<Map<String, Object>> successListener;

	public OrderRequest(String url, Response.Listener<Map<String, Object>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		successListener = listener;
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
		Map<String, Object> map = null;
		try {
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject result = new JSONObject(str);
			map = new HashMap<String, Object>();
			Iterator<String> keys = result.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, result.optString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
