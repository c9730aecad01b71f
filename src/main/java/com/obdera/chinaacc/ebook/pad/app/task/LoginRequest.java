/*
 * Sends login parameters in a POST body and turns the XML reply into a ContentValues holding code,
 * uid and sid. Volley calls getBody to send the stored parameters, then parseNetworkResponse on a
 * worker thread to build the map, then deliverResponse to hand it to the success listener.
 */
package com.obdera.chinaacc.ebook.pad.app.task;

import android.content.ContentValues;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.lib.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LoginRequest extends Request<ContentValues> {

    private Response.Listener<ContentValues> successListener;
    private Map<String, String> params;

    /** 参数(含密码)放在POST表单里, 不进请求地址 */
    public LoginRequest(String url, Map<String, String> params, Response.Listener<ContentValues> successListener, Response.ErrorListener listener) {
        super(Request.Method.POST, url, listener);

        this.params = params;
        this.successListener = successListener;
        // 地址相同, 不能按地址缓存应答
        setShouldCache(false);
    }

    /** 与原先地址里的查询串编码相同(空值为空串) */
    @Override
    public byte[] getBody() {
        // Builds the query string with an empty base and drops its first character, leaving only
        // the encoded pairs; getBytes uses the platform default charset.
        return StringUtil.getRequestUrl("", params).substring(1).getBytes();
    }

    @Override
    protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
        ContentValues mobileKey = null;

        if (response != null) {
            InputStream in = new ByteArrayInputStream(response.data);

            if (in != null) {
                mobileKey = parseUser(in);
            }
        }

        // Success is reported even when the map is null, so the listener must handle a null
        // ContentValues.
        return Response.success(mobileKey, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ContentValues response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }

    /**
     * 解析用户
     */
    private ContentValues parseUser(InputStream result) {
        // Stays null if setInput or getEventType throws before START_DOCUMENT is seen.
        ContentValues cv = null;
        int eventType = -1;
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(result, "UTF-8");
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the first event, so the map exists before any tag is
                        // handled.
                        cv = new ContentValues();
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names match ignoring case, and the ssouid value is stored under the
                        // key uid.
                        if (parser.getName().equalsIgnoreCase("code")) {
                            // nextText reads the element's text and moves to its end tag; a
                            // repeated tag overwrites the earlier value.
                            cv.put("code", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("ssouid")) {
                            cv.put("uid", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("sid")) {
                            cv.put("sid", parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cv;
    }
}
