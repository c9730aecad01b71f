/*
 * Registers a token for this install with the analysis endpoint. upload queues one request
 * carrying the time, a check value, platform "1", the appkey, an optional user id and a token
 * built from the appkey and the Android ID. Both listeners log and call release, so the instance
 * is spent after one reply.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;

import java.util.Date;
import java.util.Map;

/**
 * 提交Token信息
 *
 */
public class AToken implements IAnalysis {
	private final String API = "/uploadToken.shtm";
	private static final String TAG = "AToken";
	private Context context;

	public AToken(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... strings) {

		try {
			// Unlike the other uploaders, the null check sits inside the try; an empty array is
			// accepted and simply omits userid.
			if (strings == null) {
				return;
			}
			if (context != null && NetUtil.detectAvailable(context)) {
				StringRequestWithBody sRequest = new StringRequestWithBody("http://manage.mobile.example/analysisApi" + API, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.i(TAG, response);
						release();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG, error.toString());
						release();
					}

				});
				Map<String, String> map = sRequest.getParams();
				String time = DateUtil.getString(new Date());
				String appkey = PhoneUtil.getAppKey(context);
				String deviceID = PhoneUtil.getAndroidID(context);
				map.put("time", time);
				String pkey = MD5.getMD5(time + "YOUR_PKEY_SALT");
				map.put("pkey", pkey);
				map.put("platform", "1");
				map.put("appkey", appkey);
				if (strings.length > 0) {
					map.put("userid", strings[0]);
				}
				// Example: appkey "k1" and Android ID "abc" give the token "k1_abc".
				map.put("token", appkey + "_" + deviceID);
				BaseApplication.getInstance().addToRequestQueue(sRequest, TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交Token失败" + e.toString());
			// A failure while building the request also releases the instance.
			release();
		}

	}

	@Override
	public void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;
	}
}
