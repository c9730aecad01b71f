// Part of the stand-in for the school's servers: what the settings screen reaches - feedback and the newest version's apk.
package com.obdera.stub.server;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 设置页的接口：意见反馈（frame/analysis/AFeedback，存为 feedback.&lt;n&gt;.&lt;字段&gt;）、
 * 版本检查给出的安装包（frame/update/Updater 以 FileDownloader 下载 update.downloadpath）。
 */
public final class SettingsRoutes {

	private static final String[] FEEDBACK_FIELDS = { "deviceid", "appkey", "version", "content", "email" };

	static void register(SchoolServer s) {
		s.routes.put("/analysisApi/uploadFeedback.shtm", p -> feedback(s, p));
		s.routes.put(URI.create(s.data.getProperty("update.downloadpath")).getPath(), p -> apk(s));
	}

	/** 保存一条意见反馈 */
	private static SchoolServer.Reply feedback(SchoolServer s, Map<String, String> p) {
		if (!SchoolServer.signed(p, SchoolServer.v(p, "time") + SchoolServer.ANALYSIS_SALT)) {
			return SchoolServer.pkeyError();
		}
		synchronized (s.data) {
			int n = feedback(s).size();
			for (String f : FEEDBACK_FIELDS) {
				if (p.containsKey(f)) {
					s.data.setProperty("feedback." + n + "." + f, p.get(f));
				}
			}
		}
		return SchoolServer.ok();
	}

	/** 最新版本的安装包（替身只给出一个标明版本的小文件） */
	private static SchoolServer.Reply apk(SchoolServer s) {
		return new SchoolServer.Reply(200, "application/vnd.android.package-archive",
				"apk " + s.data.getProperty("update.vername") + " (" + s.data.getProperty("update.vercode") + ")");
	}

	/** 服务器收到的意见反馈，按收到的顺序 */
	public static List<Map<String, String>> feedback(SchoolServer s) {
		List<Map<String, String>> list = new ArrayList<>();
		for (int n = 0; s.data.containsKey("feedback." + n + ".content"); n++) {
			Map<String, String> f = new TreeMap<>();
			for (String name : FEEDBACK_FIELDS) {
				if (s.data.containsKey("feedback." + n + "." + name)) {
					f.put(name, s.data.getProperty("feedback." + n + "." + name));
				}
			}
			list.add(f);
		}
		return list;
	}

	/** 发布一个新版本：此后版本检查给出它（安装包地址不变） */
	public static void publish(SchoolServer s, String vername, int vercode, String info) {
		s.data.setProperty("update.vername", vername);
		s.data.setProperty("update.vercode", String.valueOf(vercode));
		s.data.setProperty("update.info", info);
	}
}
