/*
 * Sends the app's signing public key to a check endpoint and acts on the verdict, but only when
 * ApiCache reports the check is due. upload queues a request handled by the inner classes
 * AsignRequestListener and AsignErrorListener; each ends by calling release, which cancels by TAG
 * and clears the context. A response with code "0" shows a toast, opens the returned download path
 * in a viewer activity and closes the app; code "1" is only logged. The cache flag is refreshed on
 * any response that arrives while the context is still held, whatever its code.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppUtil;
import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 校验apk签名
 * 
 */
public class ASign implements IAnalysis {
	private final String API = "/checkSign.shtm";
	private static final String TAG = "ASign";
	private Context context;

	public ASign(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... strings) {
		// ApiCache decides from 1 and API whether a check is due, and nothing is sent when it is
		// not. The flag is refreshed only in the response listener, so an error reply leaves it
		// untouched.
		if (!ApiCache.isUpdateCache(1, API)) {
			return;
		}
		try {
			if (context != null && NetUtil.detectAvailable(context)) {
				String sign = AppUtil.getPublicKey(context);
				Response.Listener<String> responseListener = new AsignRequestListener();
				Response.ErrorListener errorListener = new AsignErrorListener();
				StringRequestWithBody sRequest = new StringRequestWithBody("http://manage.mobile.example/analysisApi" + API, responseListener,
						errorListener);
				// If no public key could be read, the request is still queued, but without any of
				// these four parameters.
				if (StringUtil.isNotNull(sign)) {
					String time = DateUtil.getString(new Date());
					String appkey = PhoneUtil.getAppKey(context);
					// Unlike the other uploaders, this check value covers appkey, sign and time,
					// in that order, before the fixed suffix; time also comes from
					// DateUtil.getString, not getDateString.
					String pkey = MD5.getMD5(appkey + sign + time + "YOUR_PKEY_SALT");
					Map<String, String> map = sRequest.getParams();
					map.put("time", time);
					map.put("pkey", pkey);
					map.put("sign", sign);
					map.put("appkey", appkey);
				}
				Logger.i(TAG, sign);
				BaseApplication.getInstance().addToRequestQueue(sRequest, TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交签名失败" + e.toString());
			context = null;
		}
	}

	class AsignErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.e(TAG, error.toString());
			release();
		}
	}

	class AsignRequestListener implements Response.Listener<String> {
		@Override
		public void onResponse(String result) {
			// A null context means release already ran; the response is then ignored and the cache
			// flag is left as it was.
			if (context != null) {
				ApiCache.setNowCacheFlag(API);
				if (StringUtil.isNotNull(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						if ("0".equals(code)) {
							String path = json.getString("downloadpath");
							MyToast.showAtCenter(context.getApplicationContext(),
									"请使用官方客户端！");
							if (StringUtil.isNotNull(path)) {
								Intent aIntent = new Intent("android.intent.action.VIEW",
										Uri.parse(path));
								// The context may not be an activity, and starting an activity
								// from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
								aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(aIntent);
								// The app closes only after the download page is launched; with an
								// empty path the user sees the toast, but the app keeps running.
								AppUtil.closeApp(context);
							} else {
								Logger.e(TAG, "apk下载路径错误");
							}
						} else if ("1".equals(code)) {
							Logger.i(TAG, "验签通过");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.i(TAG, e.toString());
					}
				}
				// Reached for every code and after parse failures alike, so one instance handles
				// one check.
				release();
			}
		}
	}

	/* 释放资源 */
	@Override
	public void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;
	}
}
