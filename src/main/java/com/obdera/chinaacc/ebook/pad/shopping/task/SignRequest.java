/*
 * Sends a GET request through Volley and pulls one value out of a JSON reply. When the body
 * contains "code" and its "code" field is "1", the "signBack" string is delivered to the listener.
 * In every other case the listener receives null. Parsing happens in parseNetworkResponse on
 * Volley's side, and deliverResponse passes the result on.
 */
package com.obdera.chinaacc.ebook.pad.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class SignRequest extends Request<String> {

	private Response.Listener<String> successListener;

	public SignRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorlistener) {
		super(Method.GET, url, errorlistener);

		successListener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Stays null on every failure path, yet Response.success is still returned, so malformed
		// or rejected replies reach the success listener as null, not the error listener.
		String parser = null;
		try {
			String str = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			if (StringUtil.isNotNull(str)) {
				// Only bodies containing the substring "code" are parsed as JSON; a plain text
				// body skips parsing and yields null.
				if (str.contains("code")) {
					try {
						JSONObject result = new JSONObject(str);
						String re = result.getString("code");
						if ("1".equals(re)) {
							parser = result.getString("signBack");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(parser,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// Allows a null listener, in which case the parsed value is dropped.
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
