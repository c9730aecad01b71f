/*
 * Reads a new-format paper XML response into a map and can write a time list back out as XML. The
 * parser stores the ReturnCode text under "code". Inside ReturnHTML it joins the text of every
 * node into "paper" and builds TimePoint objects from node elements into "timelist". Each node's
 * start comes from its own videotime and its end from the next node's videotime. serializeTimelist
 * writes such a list as a ret document of timeNode entries holding timestart, timeEnd and id.
 */
package com.obdera.frame.player.paper;

import android.util.Xml;

import com.obdera.lib.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class NewPaperParser {
    /**
     * Returns null only if parsing fails before the document start is seen. After a later failure
     * the partly filled map is returned, possibly without "paper" or "timelist", so callers check
     * both the code and the paper text.
     */
    public static Map<String, Object> parsePaperTimelist(InputStream result) {
        TimePoint data = null;
        Map<String, Object> m = null;
        // 最近一次读到的视频时间，解析失败时沿用
        int time = 0;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(result, "UTF-8");
            int eventType = parser.getEventType();
            List<TimePoint> timeList = new ArrayList<TimePoint>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The parser begins on START_DOCUMENT, so the map exists before any tag is
                        // handled.
                        m = new HashMap<String, Object>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("ReturnCode")) {
                            String returnCode = parser.nextText();
                            m.put("code", returnCode);
                        } else {
                            // 如果标签名为html
                            if (name.equalsIgnoreCase("ReturnHTML")) {
                                StringBuffer sb = new StringBuffer();
                                eventType = parser.next();
                                // Events are consumed until a non-text event named ReturnHTML,
                                // normally its closing tag; the TEXT test comes first because
                                // getName is null for text events.
                                while (!(eventType != XmlPullParser.TEXT && parser.getName().equalsIgnoreCase("ReturnHTML"))) {
                                    switch (eventType) {
                                        case XmlPullParser.START_TAG:
                                            if (parser.getName().equalsIgnoreCase(
                                                    "node")) {
                                                // data is created only on a node start tag, so
                                                // nodeid and videotime are expected inside a node
                                                // element.
                                                data = new TimePoint();
                                            } else if (parser.getName()
                                                    .equalsIgnoreCase("nodeid")) {
                                                data.setId(parser.nextText());
                                            } else if (parser.getName()
                                                    .equalsIgnoreCase("timestart")) {
                                                // 忽略
                                                parser.nextText();
                                            } else if (parser.getName()
                                                    .equalsIgnoreCase("videotime")) {
                                                try {
                                                    time = Integer.valueOf(parser
                                                            .nextText());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                data.setStart(time);
                                                // 设置上一个时间点的结束时间
                                                int size = timeList.size();
                                                if (size > 0) {
                                                    timeList.get(size - 1).setEnd(time);
                                                }
                                            } else if (parser.getName()
                                                    .equalsIgnoreCase("nodeText")) {
                                                // The text of all nodes is concatenated without
                                                // separators into a single paper string.
                                                sb.append(parser.nextText());
                                            }
                                            break;
                                        case XmlPullParser.END_TAG:
                                            if (parser.getName().equalsIgnoreCase(
                                                    "node")) {
                                                // A node is added only at its end tag, so while its
                                                // videotime is read, the list's last entry is still
                                                // the previous node.
                                                timeList.add(data);
                                            }
                                            break;
                                    }
                                    eventType = parser.next();
                                }
                                // These are stored after the loop, so an exception inside
                                // ReturnHTML leaves neither entry in the map.
                                m.put("paper", sb.toString());
                                m.put("timelist", timeList);
                            }
                        }
                        break;
                }
                // 如果xml没有结束，则导航到下一个节点
                eventType = parser.next();
            }
            return m;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    //时间点序列化
    public static void serializeTimelist(List<TimePoint> timeList, File file) {
        if (timeList == null) {
            return;
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            XmlSerializer serializer = Xml.newSerializer();
            FileOutputStream fos = new FileOutputStream(file);
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "ret");
            int size = timeList.size();
            for (int i = 0; i < size; i++) {
                serializer.startTag("", "timeNode");

                serializer.startTag("", "timestart");
                // Start and end are written through TimeUtil.getString rather than as raw ints.
                serializer.text(TimeUtil.getString(timeList.get(i).getStart()));
                serializer.endTag("", "timestart");

                serializer.startTag("", "timeEnd");
                serializer.text(TimeUtil.getString(timeList.get(i).getEnd()));
                serializer.endTag("", "timeEnd");

                serializer.startTag("", "id");
                serializer.text(timeList.get(i).getId());
                serializer.endTag("", "id");

                serializer.endTag("", "timeNode");
            }
            serializer.endTag("", "ret");
            serializer.endDocument();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
