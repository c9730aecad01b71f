/*
 * Fetches the recommended-app list with a GET request, decodes the body with the charset named in
 * the response headers and parses it as JSON into MoreAppInfo entries, which deliverResponse
 * passes to the success listener. Parsing first saves the reply's preTime value through
 * Preference, before any entry is built. A null list is delivered as a success when the body is
 * empty or cannot be decoded, when the top-level object cannot be read, or when code is not "1".
 */
package com.obdera.chinaacc.ebook.pad.app.task;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppRequest extends Request<List<MoreAppInfo>> {

    private Response.Listener<List<MoreAppInfo>> successListener;

    public MoreAppRequest(String url, Response.Listener<List<MoreAppInfo>> successListener, Response.ErrorListener listener) {
        super(Request.Method.GET, url, listener);

        this.successListener = successListener;
    }


    @Override
    protected Response<List<MoreAppInfo>> parseNetworkResponse(NetworkResponse response) {
        List<MoreAppInfo> apps = null;

        try {
            // An unknown charset name throws UnsupportedEncodingException, so apps stays null.
            String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            if (!TextUtils.isEmpty(result)) {
                apps = parseApp(result);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Response.success(apps, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<MoreAppInfo> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }

    private List<MoreAppInfo> parseApp(String result) {
        List<MoreAppInfo> list = null;

        if (StringUtil.isNotNull(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing code throws a JSONException, which is caught and gives a null result;
                // only the exact string "1" counts as success.
                String code = jsonObject.getString("code");

                if ("1".equals(code)) {
                    // When code is "1", preTime is also required; if it is missing, the method
                    // throws before the list exists and returns null, so nothing is saved.
                    String time = jsonObject.getString("preTime");
                    // 保存时间
                    Preference.getInstance().writeMoreAppTime(time);
                    // From here on a failure returns the entries added so far instead of null, and
                    // a reply without reccommendList gives an empty list.
                    list = new ArrayList<MoreAppInfo>();
                    // 获取更多应用列表
                    if (jsonObject.has("reccommendList")) {
                        JSONArray recommend = jsonObject.getJSONArray("reccommendList");
                        int recommendListSize = recommend.length();

                        for (int i = 0; i < recommendListSize; i++) {
                            // A non-object element throws here, which ends the loop with a partial
                            // list.
                            JSONObject jb = recommend.getJSONObject(i);
                            MoreAppInfo appinfo = new MoreAppInfo();

                            // optString and optInt return "" and 0 for missing fields, so
                            // incomplete entries are still added rather than skipped.
                            appinfo.setAppId(jb.optString("recomid"));
                            appinfo.setPackageName(jb.optString("appPackageName"));
                            appinfo.setAppName(jb.optString("appName"));
                            appinfo.setAppNameRecommend(jb.optString("appNameRecommend"));
                            appinfo.setPlatform(jb.optString("platform"));
                            appinfo.setSiteName(jb.optString("siteName"));
                            appinfo.setDownloadlink(jb.optString("downloadlink"));
                            appinfo.setAppUrl(jb.optString("appUrl"));
                            appinfo.setOrderShow(jb.optInt("orderShow"));

                            // Entries keep the order of the JSON array.
                            list.add(appinfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
