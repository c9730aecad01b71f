/*
 * Uploads one log report string to the analysis endpoint without waiting for a result: the request
 * is queued with null listeners, so the caller learns nothing of success or failure.
 * getLogJSONObject wraps the report with the app version and a creation time. getLogJson then
 * places that single object in a 'logs' array. upload sends the resulting JSON text as 'content',
 * together with the time, the check value and the device and app identifiers.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交log日志
 * 
 */
public class ALog implements IAnalysis {
	private final String API = "/uploadLog.shtm";
	private static final String TAG = "ALog";

	private Context context;

	public ALog(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... strings) {
		// Only strings[0] is read; further arguments are ignored.
		if (strings == null || strings.length == 0) {
			return;
		}
		try {
			if (context != null && NetUtil.detectAvailable(context)) {
				JSONObject jObject = getLogJSONObject(context, strings[0]);
				StringRequestWithBody sRequest = new StringRequestWithBody("http://manage.mobile.example/analysisApi" + API, null, null);
				Map<String, String> map = sRequest.getParams();
				String time = DateUtil.getDateString(new Date());
				map.put("time", time);
				// Same check-value scheme as the other uploaders: the MD5 of the sent time string
				// followed by a fixed suffix.
				String pkey = MD5.getMD5(time + "YOUR_PKEY_SALT");
				map.put("pkey", pkey);
				map.put("deviceid", PhoneUtil.getDeviceID(context));
				map.put("appkey", PhoneUtil.getAppKey(context));
				map.put("content", getLogJson(context, jObject));
				BaseApplication.getInstance().addToRequestQueue(sRequest, TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
	}

	/**
	 * Produces {"logs":[{...}]} with exactly one entry; if building fails, an empty string is
	 * returned and sent as content.
	 */
	private String getLogJson(Context context, JSONObject jObject) {
		String content = "";
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jObject);
			jsonObject.put("logs", jsonArray);
			content = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * A JSONException leaves the object holding only the fields that were put before the failure.
	 */
	private JSONObject getLogJSONObject(Context context, String report) {
		String version = PhoneUtil.getVerName(context);
		String createtime = DateUtil.getDateString(new Date());
		JSONObject jLog = new JSONObject();
		try {
			jLog.put("version", version);
			jLog.put("createtime", createtime);
			jLog.put("report", report);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jLog;
	}

	@Override
	public void release() {
		// Once context is null, the check in upload fails and later calls queue nothing.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;
	}
}
