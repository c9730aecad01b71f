/*
 * Volley GET request that fetches a recommended-app list and turns its JSON into MoreAppInfo
 * objects. parseNetworkResponse decodes the body with the charset from the response headers and
 * parses it, then deliverResponse hands the list to the success listener. The result is null on an
 * empty body or an unsupported charset. It is an empty list when the JSON is invalid, its code is
 * not "1", or it has no reccommendList.
 */
package com.obdera.frame.recommand;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppRequest extends Request<List<MoreAppInfo>> {

	private Response.Listener<List<MoreAppInfo>> successListener;

	public MoreAppRequest(String url,
			Response.Listener<List<MoreAppInfo>> successListener,
			Response.ErrorListener listener) {
		super(Method.GET, url, listener);
		this.successListener = successListener;
	}

	@Override
	protected Response<List<MoreAppInfo>> parseNetworkResponse(
			NetworkResponse response) {
		List<MoreAppInfo> allApp = null;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			if (!TextUtils.isEmpty(jsonString)) {
				allApp = parseApp(jsonString);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Success is reported even when allApp is null, with cache headers taken from the
		// response.
		return Response.success(allApp,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<MoreAppInfo> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

	private List<MoreAppInfo> parseApp(String json) {
		List<MoreAppInfo> list = new ArrayList<MoreAppInfo>();
		if (StringUtil.isNotNull(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");

				if ("1".equals(code)) {
					// Requires preTime to be present: a missing key throws, and the method returns
					// the empty list.
					jsonObject.getString("preTime");
					// 判断有没有推荐应用
					if (jsonObject.has("reccommendList")) {
						JSONArray dataJo = jsonObject
								.getJSONArray("reccommendList");
						int recommendListSize = dataJo.length();
						// Entries are added in array order, not sorted by orderShow.
						for (int i = 0; i < recommendListSize; i++) {
							JSONObject jb = dataJo.getJSONObject(i);
							MoreAppInfo appinfo = new MoreAppInfo();
							// optString and optInt give an empty string or 0 for missing fields,
							// so a partial entry is still added.
							appinfo.setAppId(jb.optString("recomid"));
							appinfo.setPackageName(jb
									.optString("appPackageName"));
							appinfo.setAppName(jb.optString("appName"));
							appinfo.setAppNameRecommend(jb
									.optString("appNameRecommend"));
							appinfo.setPlatform(jb.optString("platform"));
							appinfo.setSiteName(jb.optString("siteName"));
							appinfo.setDownloadlink(jb
									.optString("downloadlink"));
							appinfo.setAppUrl(jb.optString("appUrl"));
							appinfo.setOrderShow(jb.optInt("orderShow"));
							list.add(appinfo);
						}
						return list;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
