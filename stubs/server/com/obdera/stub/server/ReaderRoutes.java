// Part of the stand-in for the school's servers: the reader's catalogue (getEbookDirectory) and section text (getFileContext).
package com.obdera.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 阅读接口。书的内容来自 data.properties：
 * ebook.&lt;productID&gt;.audition（可试读的章数）、ebook.&lt;productID&gt;.chapter.&lt;chapterID&gt;=章名、
 * ebook.&lt;productID&gt;.section.&lt;chapterID&gt;.&lt;sectionID&gt;=节名|节的 HTML 正文。
 */
final class ReaderRoutes {

	private static final String FILES = "http://files.example/ebook/";

	private ReaderRoutes() {
	}

	static void register(SchoolServer s) {
		s.routes.put("/mobile/bookshop/getEbookDirectory.shtm", p -> directory(s, p));
		s.routes.put("/mobile/bookshop/getFileContext.shtm", p -> fileContext(s, p));
	}

	/** 章 id -> {章名, 节 id -> {节名, 正文}}，按 id 排序 */
	private static Map<String, Map<String, String[]>> chapters(SchoolServer s, String book, Map<String, String> names) {
		Map<String, Map<String, String[]>> chapters = new TreeMap<>();
		String prefix = "ebook." + book + ".";
		for (String key : s.data.stringPropertyNames()) {
			if (!key.startsWith(prefix)) {
				continue;
			}
			String[] k = key.substring(prefix.length()).split("\\.");
			String value = s.data.getProperty(key);
			if (k[0].equals("chapter")) {
				names.put(k[1], value);
				chapters.computeIfAbsent(k[1], x -> new TreeMap<>());
			} else if (k[0].equals("section")) {
				chapters.computeIfAbsent(k[1], x -> new TreeMap<>()).put(k[2], value.split("\\|", 2));
			}
		}
		return chapters;
	}

	/** 目录 list.xml（read/entity/BookCatalog 解析），放在 JSON 的 directory 里（shopping/task/DirectoryRequest） */
	private static SchoolServer.Reply directory(SchoolServer s, Map<String, String> p) {
		String book = SchoolServer.v(p, "ebookid");
		if (!SchoolServer.signed(p, book + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		Map<String, String> names = new TreeMap<>();
		Map<String, Map<String, String[]>> chapters = chapters(s, book, names);
		if (chapters.isEmpty()) {
			return SchoolServer.json(SchoolServer.obj("code", "0", "msg", "no such book"));
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Book><Id>").append(book)
				.append("</Id><Name>").append(esc(s.data.getProperty("book." + book + ".productName", ""))).append("</Name><Audition>")
				.append(s.data.getProperty("ebook." + book + ".audition", "0")).append("</Audition><Creator>school</Creator><Catalog><Volume id=\"")
				.append(book).append("0\" name=\"").append(esc(s.data.getProperty("book." + book + ".productName", ""))).append("\">");
		for (Map.Entry<String, Map<String, String[]>> c : chapters.entrySet()) {
			xml.append("<Chapter id=\"").append(c.getKey()).append("\" name=\"").append(esc(names.getOrDefault(c.getKey(), "")))
					.append("\" qflag=\"").append(hasQuestions(s, book, c.getKey(), null)).append("\">");
			for (Map.Entry<String, String[]> sec : c.getValue().entrySet()) {
				xml.append("<Section id=\"").append(sec.getKey()).append("\" qflag=\"").append(hasQuestions(s, book, c.getKey(), sec.getKey())).append("\" link=\"").append(FILES).append(book)
						.append("/htm/").append(sec.getKey()).append(".htm\" size=\"").append(sec.getValue()[1].length()).append("\">")
						.append(esc(sec.getValue()[0])).append("</Section>");
			}
			xml.append("</Chapter>");
		}
		xml.append("</Volume></Catalog></Book>");
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "directory", xml.toString()));
	}

	/** 章（section 为 null）或节有没有练习题：data.properties 的 ques.&lt;id&gt;=&lt;ebookid&gt;,&lt;chapterid&gt;,&lt;sectionID&gt;,... */
	private static boolean hasQuestions(SchoolServer s, String book, String chapter, String section) {
		for (String key : s.data.stringPropertyNames()) {
			String[] q = s.data.getProperty(key).split(",");
			if (key.matches("ques\\.[^.]+") && q.length > 2 && q[0].equals(book) && q[1].equals(chapter)
					&& (section == null || q[2].equals(section))) {
				return true;
			}
		}
		return false;
	}

	/** 一节的 HTML（read/task/GetHtmlContentTask）：已购，或在前 audition 章之内（试读） */
	private static SchoolServer.Reply fileContext(SchoolServer s, Map<String, String> p) {
		String uid = SchoolServer.v(p, "uid");
		String book = SchoolServer.v(p, "ebookID");
		String chapter = SchoolServer.v(p, "chapterID");
		String section = SchoolServer.v(p, "sectionID");
		if (!SchoolServer.signed(p, uid + book + chapter + section + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		Map<String, Map<String, String[]>> chapters = chapters(s, book, new TreeMap<>());
		String[] sec = chapters.getOrDefault(chapter, Map.of()).get(section);
		if (sec == null) {
			return SchoolServer.json(SchoolServer.obj("code", "0", "msg", "no such section"));
		}
		List<String> free = new ArrayList<>(chapters.keySet());
		int audition = Integer.parseInt(s.data.getProperty("ebook." + book + ".audition", "0"));
		boolean owns = s.owns(uid, book);
		if (!owns && free.indexOf(chapter) >= audition) {
			return SchoolServer.json(SchoolServer.obj("code", "0", "msg", "please buy"));
		}
		String html = "<html><body><h2>" + esc(sec[0]) + "</h2>" + sec[1] + "</body></html>";
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "fileContext", html));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
