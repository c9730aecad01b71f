/*
 * Uploads total usage time, passed as the first argument string, together with the time, a check
 * value, the device id and the appkey. Both listeners log and call release, so each instance sends
 * one report; after that, upload returns early because context is null.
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
 * 提交软件使用时长
 *
 */
public class AUseTime implements IAnalysis {
	private final String API = "/uploadUseTime.shtm";
	private static final String TAG = "AUseTime";

	private Context context;

	public AUseTime(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... totaltime) {
		// Only null is rejected here; an empty array reaches totaltime[0], which throws inside the
		// try, is logged and releases the instance.
		if (context == null || totaltime == null) {
			return;
		}
		try {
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
				map.put("time", time);
				// Check value is the MD5 of the time string followed by a fixed suffix; the usage
				// time itself is not covered.
				String pkey = MD5.getMD5(time + "YOUR_PKEY_SALT");
				map.put("pkey", pkey);
				map.put("deviceid", PhoneUtil.getDeviceID(context));
				map.put("appkey", PhoneUtil.getAppKey(context));
				// The value is forwarded as given, with no unit or format check.
				map.put("totaltime", totaltime[0]);
				BaseApplication.getInstance().addToRequestQueue(sRequest, TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交使用时长失败" + e.toString());
			release();
		}
	}

	@Override
	public void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;
	}
}
