/*
 * Sends a Volley GET and reads the XML reply into a ContentValues holding the fields code, uid and
 * sid. parseNetworkResponse runs on Volley's worker thread, wraps the body bytes in a stream and
 * lets parseUser fill the map. The map is always wrapped as a successful response, and
 * deliverResponse forwards it to the success listener if one was given.
 */
package com.obdera.chinaacc.ebook.pad.app.task;

import android.content.ContentValues;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class RegisterRequest extends Request<ContentValues> {

    private Response.Listener<ContentValues> successListener;

    public RegisterRequest(String url, Response.Listener<ContentValues> successListener, Response.ErrorListener listener) {
        super(Request.Method.GET, url, listener);

        this.successListener = successListener;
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
        // Stays null if the parser never reaches START_DOCUMENT, for example when setInput throws.
        ContentValues cv = null;
        int eventType = -1;
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(result, "UTF-8");
            eventType = parser.getEventType();

            // Every start tag is checked regardless of nesting, so a repeated tag overwrites the
            // earlier value under the same key, and a tag that never appears leaves its key
            // absent.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        cv = new ContentValues();
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("code")) {
                            cv.put("code", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("ssouid")) {
                            cv.put("uid", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("sid")) {
                            cv.put("sid", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("msg")) {

                            // The msg text is only printed and is not stored in the result.
                            System.out.println("msg::" + parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            // Unlike the majors parser, a failure keeps whatever keys were read before it, so the
            // listener may receive a partial map.
            e.printStackTrace();
        }

        return cv;
    }
}
