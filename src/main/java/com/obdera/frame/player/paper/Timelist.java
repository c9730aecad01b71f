/*
 * Holds the time points that map video seconds to courseware section ids, filled from the server
 * by a queued Volley request or from a local timepoint.xml. Both loaders call reset first, then a
 * parser builds a new list and sets isReady only when it finishes without error. Until then,
 * lookups return an empty id or 0. getDivIDByTimePoint and getTimePointByDivID translate in each
 * direction by scanning the list in order. getInstance keeps one shared instance, and release
 * cancels requests tagged with TAG and drops the context and list.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.IRelease;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.TimeUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * 课件时间点管理类
 * 
 */
public class Timelist implements IRelease {
	private List<TimePoint> timeList;
	/**
	 * True only after a parse finishes without error or after setTimelist; both lookups check it.
	 */
	private boolean isReady;
	/**
	 * Used only to read the parse-error message.
	 */
	private Activity context;
	/**
	 * Read once at construction; load takes the server base address from its classapi key.
	 */
	private Properties property;
	private static final String TAG = "Timelist";
	/** 获取timelist的接口 */
	private static final String COURSE_TIMELIST_INTERFACE = "/wangxiao/api/getTime.ashx";

	public boolean isReady() {
		return isReady;
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public List<TimePoint> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<TimePoint> timeList) {
		this.timeList = timeList;
	}

	/**
	 * Created by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static Timelist INSTANCE;

	public Timelist(Activity context) {
		this.context = context;
		property = BaseConfig.getInstance().getConfig();
	}

	public static Timelist getInstance(Activity context) {
		if (INSTANCE == null) {
			INSTANCE = new Timelist(context);
		}
		return INSTANCE;
	}

	public List<TimePoint> getTimelist() {
		return timeList;
	}

	public boolean isEmpty() {
		boolean isEmpty = true;
		if (timeList != null && timeList.size() > 0) {
			isEmpty = false;
		}
		return isEmpty;
	}

	/** 置空前一次课程信息 */
	public void reset() {
		isReady = false;
		if (timeList != null) {
			timeList.clear();
			timeList = null;
		}
	}

	/**
	 * A null list is ignored and the current state kept; any other list replaces the current one
	 * and counts as ready without its content being checked.
	 */
	public void setTimelist(List _timeList) {
		if (_timeList != null) {
			reset();
			isReady = true;
			timeList = _timeList;
		}
	}

	/**
	 * 根据播放器的时间点获取课件的ID;当timelist还没有被加载时将返回空字符串
	 * 
	 * @param timePoint
	 *            播放器的时间点,单位为秒
	 * @return 课件Id
	 */
	public String getDivIDByTimePoint(int timePoint) {

		// Because && binds before ||, an entry whose end is 0 matches any time; the first entry
		// that contains the time in [start, end) or has end 0 wins. With A 0–60 and B 60–0, 30
		// gives A's id and 90 gives B's.
		if (isReady && timeList != null) {
			for (TimePoint _timePoint : timeList) {
				int _timestart = _timePoint.getStart();
				int _timeEnd = _timePoint.getEnd();
				if (timePoint >= _timestart && timePoint < _timeEnd
						|| _timeEnd == 0) {
					return _timePoint.getId();
				}
			}
		}

		return "";
	}
	/**
	 * 从服务器加载课件视频时间点
	 * 
	 * @param cwareUrl
	 *            课程pth下的uselessPath(例如v0126/klc2/)
	 * @param videoID
	 *            视频ID
	 */
	public void load(String cwareUrl, String videoID) {

		// Clears the previous course's points, so lookups return empty until the response is
		// parsed.
		this.reset();
		// 设置请求参数
		Map<String, String> map = new HashMap<String, String>();

		String time = DateUtil.getString(new Date());
		// Pkey is an MD5 of a fixed prefix joined with the same time string sent as Ptime.
		String Pkey = MD5.getMD5Asp("PKEY_SALT_PLACEHOLDER" + time);
		map.put("Pkey", Pkey);
		map.put("Ptime", time);
		map.put("id", StringUtil.formatVid(videoID));
		map.put("pathurl", cwareUrl);
		String api = property.getProperty("classapi");

		// 生成请求URL
		String url = api + COURSE_TIMELIST_INTERFACE;
		url = StringUtil.getRequestUrl(url, map);
		@SuppressWarnings("unchecked")
		InputStreamRequest request = new InputStreamRequest(url,
				new Response.Listener<InputStream>() {

					@Override
					public void onResponse(InputStream response) {
						if (response != null) {
							// Parsing runs in the response callback; a null stream leaves isReady
							// false from the earlier reset.
							parseTimeList(response);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged, so isReady stays false.
						Logger.e(TAG, error.toString());
					}
				});
		// Tagging the request with TAG lets release cancel it.
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
		Logger.i(TAG, "从网络加载时间点，url=" + url);

	}

	/**
	 * 获取课件ID对应的时间点
	 * 
	 * @param divID
	 *            课件ID
	 * @return 时间点，未找到时为0
	 */
	public int getTimePointByDivID(String divID) {
		if (isReady && timeList != null) {
			if (timeList.size() > 0) {
				String timePointStr = timeList.get(0).getId();
				// If stored ids are longer than the requested one, node is widened to node0, e.g.
				// list ids like node01 and divID node1 give node01; every node in divID is
				// replaced.
				if ((timePointStr.length() - divID.length()) > 0) {
					divID = divID.replace("node", "node0");
				}
			}
			for (TimePoint _timePoint : timeList) {
				if (_timePoint.getId().equals(divID)) {
					// Returns the first matching entry's start in seconds; no match or an empty or
					// unready list gives 0.
					return _timePoint.getStart();
				}
			}
		}
		return 0;
	}

	/**
	 * 若本地已经有存储了课件的时间点，则直接加载
	 * 
	 * @param path
	 *            本地timepoint.xml文件所在目录
	 * */
	public void readLocal(String path, String key) {
		if (StringUtil.isNotNull(path)) {
			this.reset();

			// The file is looked up as timepoint.xml inside path; a missing file leaves the reset
			// state with isReady false.
			File intialFile = new File(path + File.separator, "timepoint.xml");
			Logger.i("", "readLocal timelist========path=========" + path
					+ File.separator, "timepoint.xml");
			try {
				if (intialFile.exists()) {
					InputStream is = new FileInputStream(intialFile);
					String result = XmlUtil.parseInputStream(is);
					try {
						// Errors from building the document are ignored here so the stream is
						// still closed; parseTimeList catches its own errors and clears isReady.
						parseTimeList(XmlUtil.parseString(result));
					} catch (Exception e) {
					}
					is.close();

				}
				

			} catch (Exception e) {
				e.printStackTrace();
				isReady = false;
			}

		}

	}

	private void parseTimeList(InputStream inStream) {
		if (inStream == null) {
			isReady = false;
		}

		TimePoint timePoint = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			// A new list replaces any previous one before parsing, so a failure partway leaves a
			// partial list with isReady false.
			timeList = new ArrayList<TimePoint>();
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// A timeNode start tag opens a new point that the id, timestart and timeEnd
					// tags fill, with double quotes removed and times turned into seconds by
					// TimeUtil.getSecond. A child tag before any timeNode hits the null point and
					// ends in the catch.
					if (parser.getName().equalsIgnoreCase("timeNode")) {
						timePoint = new TimePoint();
					} else if (parser.getName().equalsIgnoreCase("id")) {
						timePoint.setId(parser.nextText().replace("\"", ""));
					} else if (parser.getName().equalsIgnoreCase("timestart")) {
						timePoint.setStart(TimeUtil.getSecond(parser.nextText()
								.replace("\"", "")));
					} else if (parser.getName().equalsIgnoreCase("timeEnd")) {
						timePoint.setEnd(TimeUtil.getSecond(parser.nextText()
								.replace("\"", "")));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("timeNode")) {
						// A point is added only when its timeNode closes.
						timeList.add(timePoint);
					}
					break;
				}
				eventType = parser.next();
			}
			isReady = true;
			Logger.i(TAG, "时间点解析成功");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(
					TAG,
					context.getString(R.string.player_error_timelist_parse)
							.toString());
			isReady = false;
		}
	}

	/**
	 * 解析timelist
	 * 
	 * @param result
	 *            XML文档
	 */
	private void parseTimeList(Document result) {
		if (result == null) {
			isReady = false;
		}

		try {
			timeList = new ArrayList<TimePoint>();

			// root
			Element root = result.getDocumentElement();

			// timepoint list
			NodeList items = root.getElementsByTagName("timeNode");

			// 遍历课件时间点
			int len = items.getLength();
			for (int i = 0; i < len; i++) {
				Element element = (Element) items.item(i);
				TimePoint timePoint = new TimePoint();

				//id
				Node idNode=element.getElementsByTagName("id").item(0);
				if(idNode!=null&&idNode.getFirstChild() != null){
					String id=idNode.getFirstChild().getNodeValue();
					if(StringUtil.isNotNull(id)&&id.contains("\"")){
						// A value containing a quote loses its first and last characters, so a
						// quoted id such as "node01" becomes node01.
						id=id.substring(1, id.length()-1);
					}
					timePoint.setId(id);
				}
				// 时间点
				Node timestartNode = element.getElementsByTagName("timestart")
						.item(0);
				String start = "";
				if (timestartNode != null
						&& timestartNode.getFirstChild() != null) {
					start = timestartNode.getFirstChild().getNodeValue();
					if(StringUtil.isNotNull(start)&&start.contains("\"")){
						start=start.substring(1, start.length()-1);
					}
					int timestart = TimeUtil.getSecond(start);
					
					timePoint.setStart(timestart);
				}
			
				String end = "";
				Node timeEndNode = element.getElementsByTagName("timeEnd")
						.item(0);
				if (timeEndNode != null && timeEndNode.getFirstChild() != null) {
					end = timeEndNode.getFirstChild().getNodeValue();
					if(StringUtil.isNotNull(end)&&end.contains("\"")){
						end=end.substring(1, end.length()-1);
					}
					int timeEnd = TimeUtil.getSecond(end);
					
					timePoint.setEnd(timeEnd);
				}
				// Entries whose end text equals their start text are skipped, including those
				// missing both tags, since both stay empty; start 00:01:00 with end 00:01:00 is
				// dropped.
				if (!end.equals(start)) {
					timeList.add(timePoint);
				}
			}
			isReady = true;
			Logger.i(TAG, "时间点解析成功");
		} catch (Exception e) {
			e.printStackTrace();
			isReady = false;
			Logger.e(
					TAG,
					context.getString(R.string.player_error_timelist_parse)
							.toString());
		}
	}

	@Override
	public void release() {
		// The static instance is not cleared here, so getInstance keeps returning this object
		// after release.
		context = null;
		timeList = null;

		// Cancels any pending load request queued under TAG.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
	}
}
