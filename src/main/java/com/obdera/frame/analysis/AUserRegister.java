/*
 * Sends a user registration record to the stats server through Volley. upload puts time, appKey,
 * uid, memberid, an optional member level and channelID into the request's params, signs them with
 * an MD5 pkey, and queues the request under this class's tag. Both response callbacks and any
 * exception call release, which cancels requests with that tag and sets the context to null. After
 * that, a later upload on the same instance returns at once, so one instance serves a single
 * upload.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * 用户注册
 */
public class AUserRegister implements IAnalysis {
	private static final String TAG = AUserRegister.class.getSimpleName();
	private final String API = "/user/insertUser.shtm";
	private Context context = null;

	public AUserRegister(Context context) {
		this.context = context;
	}

	/**
	 * 参数：第一个参数为uid，第二个参数为memberid
	 */
	@Override
	public void upload(String... pvity) {
		try {
			// If the array has fewer than two entries, indexing it below throws; the catch then
			// logs the error and calls release.
			if (context == null || pvity == null) {
				return;
			}
			// With no network the upload is skipped without a log entry and without calling
			// release, so the context is kept.
			if (context != null && NetUtil.detectAvailable(context)) {
				StringRequestWithBody request = new StringRequestWithBody(ApiConstants.DOMAINAPI + API, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.i(TAG, "提交成功：" + response);
						release();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG, "提交失败：" + error.toString());
						release();
					}
				});
				Map<String, String> map = request.getParams();
				// The same time string goes into the time param and into the pkey hash, so the two
				// always agree.
				String time = DateUtil.getDateString(new Date());
				map.put("time", time);
				String uid = pvity[0];
				String channelID = PhoneUtil.getChannelID(context);
				String appkey = PhoneUtil.getAppKey(context);
				map.put("appKey", appkey);
				map.put("uid", uid);
				map.put("memberid", pvity[1]);
				Properties pro = BaseConfig.getInstance().getConfig();
				if (pro != null) {
					// The property key read here is "memberlever"; if no config is loaded, the
					// memberLevel param is left out.
					map.put("memberLevel", pro.getProperty("memberlever"));
				}
				map.put("channelID", channelID);
				// pkey=MD5(uid+产品线+应用APPKEY+时间+加密串)
				String pkey = MD5.getMD5(uid + channelID + appkey + time + ApiConstants.PERSONAL_KEY);
				map.put("pkey", pkey);
				BaseApplication.getInstance().addToRequestQueue(request, TAG);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交用户购课失败" + e.toString());
			release();
		}
	}

	@Override
	public void release() {
		// TAG is static, so this cancels the pending requests of every AUserRegister instance, not
		// just this one.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;
	}
}
