package com.android.volley;

import android.content.Context;

import com.obdera.R;

/**
 * 把VolleyError转为给用户看的提示
 */
public class VolleyErrorHelper {

	public static String getMessage(VolleyError error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getString(R.string.generic_server_down);
		}
		if (error instanceof NoConnectionError) {
			return context.getString(R.string.no_internet);
		}
		if (error instanceof ServerError || error instanceof AuthFailureError) {
			NetworkResponse response = error.networkResponse;
			if (response != null && response.data != null && response.data.length > 0) {
				return new String(response.data);
			}
			return context.getString(R.string.generic_server_down);
		}
		if (error instanceof NetworkError) {
			return context.getString(R.string.no_internet);
		}
		return context.getString(R.string.generic_error);
	}
}
