/*
 * Fetches a list of majors with a Volley HTTP GET and turns the XML body into LeadMajor objects.
 * Volley calls parseNetworkResponse on a worker thread, which wraps the raw bytes in a stream and
 * hands them to parseMajor. The parsed list, or null when parsing fails, is wrapped as a
 * successful response with cache headers taken from the reply. deliverResponse then passes that
 * list to the success listener given to the constructor, so a parse failure reaches the success
 * listener as null and never the error listener.
 */
package com.obdera.chinaacc.ebook.pad.app.task;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LeadMajorRequest extends Request<List<LeadMajor>> {

    private Response.Listener<List<LeadMajor>> successListener;

    public LeadMajorRequest(String url, Response.Listener<List<LeadMajor>> successListener, Response.ErrorListener listener) {
        // The error listener goes to Volley; XML problems never reach it because parsing always
        // returns success.
        super(Request.Method.GET, url, listener);

        this.successListener = successListener;
    }


    @Override
    protected Response<List<LeadMajor>> parseNetworkResponse(NetworkResponse response) {
        List<LeadMajor> LeadMajors = null;

        if (response != null) {
            InputStream in = new ByteArrayInputStream(response.data);

            if (in != null) {
                LeadMajors = parseMajor(in);
            }

        }

        return Response.success(LeadMajors, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<LeadMajor> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }

    /**
     * Walks the pull-parser events once. The list is created at the start of the document, and
     * each classType element becomes one LeadMajor filled from its classID, className,
     * classbgcolor and orderNum children. Any exception, including a non-numeric orderNum in
     * Integer.valueOf, discards everything read so far and returns null.
     */
    private List<LeadMajor> parseMajor(InputStream result) {
        List<LeadMajor> majors = null;

        LeadMajor major = null;
        int eventType = -1;
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(result, "UTF-8");
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        majors = new ArrayList<LeadMajor>();
                        break;
                    // A start tag named res skips the inner loop. Any other start tag hands
                    // control to the inner loop, which consumes events until it stands on a tag
                    // named res, such as the closing res tag, so all records are read within that
                    // one pass.
                    case XmlPullParser.START_TAG:
                        // 读取专业信息，直到遇到 res 标签
                        while (eventType == XmlPullParser.TEXT || parser.getName() == null || !parser.getName().equalsIgnoreCase("res")) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    if (parser.getName() == null) {
                                        parser.next();
                                        continue;
                                    } else if (parser.getName().equalsIgnoreCase("classType")) {
                                        major = new LeadMajor();
                                    } else if (parser.getName().equalsIgnoreCase("classID")) {
                                        // nextText reads the element's text and leaves the parser
                                        // on the element's end tag, which the END_TAG case below
                                        // ignores unless it closes a classType.
                                        major.setMajorId(parser.nextText());
                                    } else if (parser.getName().equalsIgnoreCase("className")) {
                                        major.setMajorName(parser.nextText());
                                    } else if (parser.getName().equalsIgnoreCase("classbgcolor")) {
                                        major.setMajorColor(parser.nextText());
                                    } else if (parser.getName().equalsIgnoreCase("orderNum")) {
                                        major.setMajorSeqence(Integer.valueOf(parser.nextText()));
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (parser.getName().equalsIgnoreCase("classType")) {
                                        // A record joins the list only when its classType closes,
                                        // after all of its children have been set.
                                        majors.add(major);
                                    }
                                    break;
                            }
                            eventType = parser.next();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.toString());
            majors = null;
        }
        return majors;
    }
}
