/*
 * Reports device and app-run details to the analysis endpoint as one JSON string: device id, OS
 * version, brand model, resolution, network, operator, app version and a run timestamp. upload
 * builds a Volley request whose success and error listeners both log and call release. An instance
 * therefore serves one upload: after release the context is null and later calls return at once.
 * getBaseInfoJson reads every field through the shared context and nests them under 'phone' and
 * 'apprun'.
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

import org.json.JSONObject;

/**
 * 提交手机基本信息
 *
 */
public class APhoneInfo implements IAnalysis {
	private final String API = "/uploadBaseInfo.shtm";
	private static final String TAG = "APhoneInfo";
	private Context context;

	public APhoneInfo(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... strings) {
		// The varargs are only null-checked and their contents are never read, so upload() with no
		// arguments still sends the report.
		if (context == null || strings == null) {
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

				// Built before the parameter map; if the JSON step failed, content is an empty
				// string and is still sent.
				String content = getBaseInfoJson();
				Map<String, String> map = sRequest.getParams();
				String time = DateUtil.getDateString(new Date());
				String appkey = PhoneUtil.getAppKey(context);
				map.put("time", time);
				// The check value covers only the time string and a fixed suffix, not the content.
				String pkey = MD5.getMD5(time + "YOUR_PKEY_SALT");
				map.put("pkey", pkey);
				map.put("appkey", appkey);
				map.put("content", content);
				Logger.i(TAG, content);
				// The literal "APhoneInfo" equals TAG, so release cancels this request too.
				BaseApplication.getInstance().addToRequestQueue(sRequest, "APhoneInfo");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交手机信息失败" + e.toString());
			// A build failure also releases the instance, so it cannot be used again.
			release();
		}
	}

	/**
	 * {"phone":{"deviceid":"","platform":"","version":"",
	 * "brand":"","resolution":""},
	 * "apprun":{"network":"","runtime":"","operatorer":"","appversion":""}}
	 */
	private String getBaseInfoJson() {
		String deviceid = PhoneUtil.getDeviceID(context);
		String version = PhoneUtil.getPhoneVersion(context);
		String brand = PhoneUtil.getBrandModel(context);
		String resolution = PhoneUtil.getResolution(context);
		String network = PhoneUtil.getNetWork(context);
		String runtime = DateUtil.getDateString(new Date());
		String operator = PhoneUtil.getOperator(context);
		String appversion = PhoneUtil.getVerName(context);

		String content = "";
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject phone = new JSONObject();
			phone.put("deviceid", deviceid);
			// 'platform' is written only when a config has been loaded; otherwise the key is
			// absent from the phone object.
			Properties config = BaseConfig.getInstance().getConfig();
			if (config != null) {
				phone.put("platform", "1");
			}
			phone.put("version", version);
			phone.put("brand", brand);
			phone.put("resolution", resolution);
			jsonObject.put("phone", phone);

			JSONObject apprun = new JSONObject();
			apprun.put("network", network);
			apprun.put("runtime", runtime);
			// The key 'operatorer' belongs to the payload format shown in the comment above;
			// renaming it changes what is sent.
			apprun.put("operatorer", operator);
			apprun.put("appversion", appversion);
			jsonObject.put("apprun", apprun);
			content = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return content;
	}

	@Override
	public void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;
	}
}
