/*
 * Asks the course service for a playback message for one courseware video and answers with the
 * text of its msg element. getUrl assembles the endpoint from the shared configuration and signs
 * the query. The response arrives as an XML stream, which deliverResponse hands to parseUser to
 * fill the code and msg fields before choosing success or error. Only a code of exactly 0 reaches
 * the success listener.
 */
package com.obdera.frame.player.request;

import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequestWithObject;
import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;

public class GetPlayOnlineMsgRequest extends InputStreamRequestWithObject {

	private String cwareID;
	private String videoID;
	private String sid;
	/**
	 * Set by parseUser and read straight after by deliverResponse; both stay null if the tags are
	 * absent.
	 */
	private String code;
	private String msg;

	public GetPlayOnlineMsgRequest(String cwareID, String videoID,
			String sid, Response.Listener<String> successListener,
			Response.ErrorListener listener) {
		super(Method.GET, "", successListener, listener);
		this.cwareID = cwareID;
		this.videoID = videoID;
		this.sid = sid;
	}

	@Override
	public String getUrl() {
		Properties property = BaseConfig.getInstance().getConfig();
		// The endpoint is the plain concatenation of the courseapi and PLAY_ONLINE_MSG properties,
		// so any separator between them has to be part of one of the two values.
		String api = property.getProperty("courseapi")
				+ property.getProperty("PLAY_ONLINE_MSG");
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());
		// The hash covers cwareID, videoID, sid and time in that order, followed by the
		// PERSONAL_KEY3 property. videoID is sent under the name chapterID.
		String pkey = MD5.getMD5(cwareID + videoID + sid + time+ property.getProperty("PERSONAL_KEY3"));
		params.put("cwareID", cwareID);
		params.put("chapterID", videoID);
		params.put("sid", sid);
		params.put("pkey", pkey);
		params.put("time", time);
		return StringUtil.getRequestUrl(api, params);
	}

	@Override
	protected void deliverResponse(InputStream response) {
		parseUser(response);
		if (StringUtil.isNotNull(code) && code.equals("0")) {
			successListener.onResponse(msg);
		}else{
			this.deliverError(new VolleyError());
		}
	}

	private void parseUser(InputStream result) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(result, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Tag names match case-insensitively at any depth, and a later code or msg
					// element overwrites an earlier one.
					if (parser.getName().equalsIgnoreCase("code")) {
						code = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("msg")) {
						msg = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("timeout")) {

					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
