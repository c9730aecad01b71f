/*
 * Reports a user's course purchase to the channel endpoint, tagged with this install's channel.
 * upload needs three arguments in order: uid, member id and a course-id string. It adds the device
 * id, appkey, channel id and time, plus a check value over uid, channel, appkey and time. Both
 * listeners log a fixed message and call release, so an instance serves one report.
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

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * 提交用户购课情况
 */
public class AUserCourse implements IAnalysis {
	private final String API = "/channel/insertChannel.shtm";
	private static final String TAG = "AUserCourse";
	private Context context;

	public AUserCourse(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... strings) {
		// With fewer than three arguments, the received array is logged and nothing is sent; extra
		// arguments are ignored.
		if (strings == null || strings.length < 3) {
			Logger.e(TAG, "参数不正确" + Arrays.toString(strings));
			return;
		}
		try {
			if (context != null && NetUtil.detectAvailable(context)) {
				StringRequestWithBody sRequest = new StringRequestWithBody("http://manage.mobile.example/analysisApi" + API, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Logger.i(TAG, "提交成功");
						release();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG, "提交失败");
						release();
					}

				});
				Map<String, String> map = sRequest.getParams();
				String time = DateUtil.getDateString(new Date());
				map.put("time", time);
				String deviceid = PhoneUtil.getDeviceID(context);
				String uid = strings[0];
				String channelID = PhoneUtil.getChannelID(context);
				String appkey = PhoneUtil.getAppKey(context);
				map.put("deviceID", deviceid);
				map.put("appKey", appkey);
				map.put("uid", uid);
				map.put("memberid", strings[1]);
				// The payload key is spelled 'couserIDs'; the course-id string is passed through
				// unchanged.
				map.put("couserIDs", strings[2]);
				map.put("channelID", channelID);
				// Field order matters to anyone recomputing this: uid "7", channel "c" and appkey
				// "k" give the MD5 of "7ck" followed by the time and the fixed suffix.
				String pkey = MD5.getMD5(uid + channelID + appkey + time + "YOUR_PKEY_SALT");
				map.put("pkey", pkey);
				BaseApplication.getInstance().addToRequestQueue(sRequest, TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交用户购课失败" + e.toString());
			// A build failure also releases the instance, so later uploads return early.
			release();
		}
	}

	@Override
	public void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;
	}
}
