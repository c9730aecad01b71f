// Part of the stand-in for the school's servers: chapter exercises (getEbookQuesByChapter) and questions to teachers (faq/*).
package com.obdera.stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 练习题与答疑。题目来自 data.properties：
 * questype.&lt;quesTypeID&gt;=&lt;quesViewType&gt;,&lt;题型名&gt;；
 * ques.&lt;questionID&gt;=&lt;ebookid&gt;,&lt;chapterid&gt;,&lt;sectionID&gt;,&lt;quesTypeID&gt;,&lt;answer&gt;,&lt;score&gt;，
 * 以及 ques.&lt;questionID&gt;.content / .analysis / .options（&lt;quesValue&gt;:&lt;选项&gt;|...）。
 * 用户提的问题只存在内存里；老师的回答由测试自己调用 answer(...) 给出。
 */
public final class ExamFaqRoutes {

	private static final Map<SchoolServer, ExamFaqRoutes> OF = new WeakHashMap<>();

	private final SchoolServer s;
	private final Map<String, String[]> quesTypes = new TreeMap<>(); // quesTypeID -> {quesViewType, name}
	private final Map<String, String[]> questions = new TreeMap<>(); // questionID -> {ebookid, chapterid, sectionID, quesTypeID, answer, score}
	private final List<Map<String, String>> faqs = new CopyOnWriteArrayList<>(); // 提问（含 uid），按提交先后
	private final AtomicLong nextFaqId = new AtomicLong(7001);

	private ExamFaqRoutes(SchoolServer s) {
		this.s = s;
		for (String key : s.data.stringPropertyNames()) {
			String[] k = key.split("\\.");
			if (k[0].equals("questype")) {
				quesTypes.put(k[1], s.data.getProperty(key).split(",", 2));
			} else if (k[0].equals("ques") && k.length == 2) {
				questions.put(k[1], s.data.getProperty(key).split(",", 6));
			}
		}
	}

	static void register(SchoolServer s) {
		ExamFaqRoutes r = new ExamFaqRoutes(s);
		synchronized (OF) {
			OF.put(s, r);
		}
		s.routes.put("/mobile/bookshop/getEbookQuesByChapter.shtm", r::questionsByChapter);
		s.routes.put("/mobile/bookshop/faq/saveEbookFaq.shtm", r::saveFaq);
		s.routes.put("/mobile/bookshop/faq/getQueListByUid.shtm", r::faqList);
		s.routes.put("/mobile/bookshop/faq/updateReadStaus.shtm", r::updateReadState);
	}

	private static ExamFaqRoutes of(SchoolServer s) {
		synchronized (OF) {
			return OF.get(s);
		}
	}

	/** 老师回答问题 faqID（之后用户的列表里它是已回答、未读） */
	public static void answer(SchoolServer server, String faqID, String answer, String answerer) {
		for (Map<String, String> faq : of(server).faqs) {
			if (faq.get("faqID").equals(faqID)) {
				faq.put("answer1", answer);
				faq.put("answerer", answerer);
				faq.put("answerTime", SchoolServer.now());
				faq.put("isAnswer", "1");
				faq.put("isRead", "0");
				return;
			}
		}
		throw new IllegalArgumentException("no faq " + faqID);
	}

	/** 服务器上用户 uid 提的问题（副本） */
	public static List<Map<String, String>> faqsOf(SchoolServer server, String uid) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> faq : of(server).faqs) {
			if (faq.get("uid").equals(uid)) {
				list.add(new LinkedHashMap<>(faq));
			}
		}
		return list;
	}

	/** 章（sectionID 为空）或节的练习题，按 startIndex..endIndex（不含）分页（exam/uitl/QuestionFetcher） */
	private SchoolServer.Reply questionsByChapter(Map<String, String> p) {
		String chapterID = SchoolServer.v(p, "chapterID");
		String sectionID = SchoolServer.v(p, "sectionID");
		if (!SchoolServer.signed(p, chapterID + sectionID + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		List<String> ids = new ArrayList<>();
		for (Map.Entry<String, String[]> e : questions.entrySet()) {
			if (e.getValue()[1].equals(chapterID) && (sectionID.isEmpty() || e.getValue()[2].equals(sectionID))) {
				ids.add(e.getKey());
			}
		}
		int from = Math.min(ids.size(), Math.max(0, Integer.parseInt(SchoolServer.v(p, "startIndex"))));
		int to = Math.min(ids.size(), Math.max(from, Integer.parseInt(SchoolServer.v(p, "endIndex"))));
		List<Object> infos = new ArrayList<>();
		List<Object> options = new ArrayList<>();
		for (String id : ids.subList(from, to)) {
			String[] q = questions.get(id);
			infos.add(SchoolServer.obj("questionID", id, "quesTypeID", Integer.valueOf(q[3]), "quesViewType", quesTypes.get(q[3])[0],
					"content", s.data.getProperty("ques." + id + ".content", ""), "answer", q[4],
					"analysis", s.data.getProperty("ques." + id + ".analysis", ""), "score", q[5], "splitScore", "0",
					"limitMinute", "0", "lecture", "", "status", "1", "createTime", "2014-01-01 00:00:00", "creator", "admin",
					"modifyStatus", "0", "parentID", "0", "optNum", "", "paperviewid", "", "partID", "", "sequence", id,
					"chapterid", q[1], "sectionID", q[2], "ebookid", q[0]));
			String[] opts = s.data.getProperty("ques." + id + ".options", "").split("\\|");
			for (int i = 0; i < opts.length; i++) {
				String[] o = opts[i].split(":", 2);
				options.add(SchoolServer.obj("questionID", id, "sequence", String.valueOf(i + 1), "quesValue", o[0], "quesOption", o[1]));
			}
		}
		List<Object> types = new ArrayList<>();
		for (Map.Entry<String, String[]> t : quesTypes.entrySet()) {
			types.add(SchoolServer.obj("quesTypeID", t.getKey(), "quesViewType", t.getValue()[0], "paperTypeName", t.getValue()[1],
					"viewTypeName", "", "description", "", "sequence", t.getKey(), "status", "1",
					"createTime", "2014-01-01 00:00:00", "creator", "admin"));
		}
		return SchoolServer.json(SchoolServer.obj("code", "1", "quesTypeList", types, "paperPartList", List.of(),
				"ebookParentQues", List.of(), "ebookQuesInfo", infos, "ebookQuesOption", options));
	}

	/** 提问或追问（faq/util/FaqUpDownLoadUtil） */
	private SchoolServer.Reply saveFaq(Map<String, String> p) {
		String uid = SchoolServer.v(p, "uid");
		if (!SchoolServer.signed(p, uid + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		if (uid.isEmpty() || SchoolServer.v(p, "content").trim().isEmpty()) {
			return SchoolServer.json(SchoolServer.obj("code", "0", "msg", "问题内容不能为空"));
		}
		Map<String, String> faq = store(uid, p);
		return SchoolServer.json(SchoolServer.obj("code", "1", "faqID", faq.get("faqID"), "topicID", faq.get("topicID"), "createTime", faq.get("createTime")));
	}

	/** 用户 uid 在别处（如另一台设备）提的问题，字段同 saveEbookFaq 的参数；返回 faqID */
	public static String ask(SchoolServer server, String uid, Map<String, String> fields) {
		return of(server).store(uid, fields).get("faqID");
	}

	private Map<String, String> store(String uid, Map<String, String> p) {
		String faqID = String.valueOf(nextFaqId.getAndIncrement());
		String topicID = SchoolServer.v(p, "topicID");
		String preContext = "";
		for (Map<String, String> earlier : faqs) {
			if (!topicID.isEmpty() && earlier.get("topicID").equals(topicID)) {
				preContext = earlier.get("content");
			}
		}
		Map<String, String> faq = new LinkedHashMap<>();
		faq.put("uid", uid);
		faq.put("faqID", faqID);
		faq.put("topicID", topicID.isEmpty() ? faqID : topicID);
		faq.put("isTopic", topicID.isEmpty() ? "1" : "0");
		faq.put("createTime", SchoolServer.now());
		faq.put("isAnswer", "0");
		faq.put("isRead", "0");
		faq.put("answer1", "");
		faq.put("answerTime", "");
		faq.put("answerer", "");
		faq.put("preContext", preContext);
		String book = "ebook." + SchoolServer.v(p, "productID") + ".";
		faq.put("productName", s.data.getProperty("book." + SchoolServer.v(p, "productID") + ".productName", ""));
		faq.put("chapterName", s.data.getProperty(book + "chapter." + SchoolServer.v(p, "chapterID"), ""));
		faq.put("selectionName", s.data.getProperty(book + "section." + SchoolServer.v(p, "chapterID") + "." + SchoolServer.v(p, "sectionID"), "").split("\\|")[0]);
		for (String f : Arrays.asList("productID", "chapterID", "sectionID", "pieceID", "questionID", "content", "faqFlag",
				"pointContext", "startPtag", "startPosition", "endPtag", "endPosition")) {
			faq.put(f, SchoolServer.v(p, f));
		}
		faqs.add(faq);
		return faq;
	}

	/** 我的问答，新的在前，startIndex..endIndex 从 1 起且含两端（faq/ui/BookListFaqAct） */
	private SchoolServer.Reply faqList(Map<String, String> p) {
		String uid = SchoolServer.v(p, "uid");
		if (!SchoolServer.signed(p, uid + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		String book = SchoolServer.v(p, "productID");
		List<Object> mine = new ArrayList<>();
		for (int i = faqs.size() - 1; i >= 0; i--) {
			Map<String, String> faq = faqs.get(i);
			if (faq.get("uid").equals(uid) && (book.isEmpty() || book.equals(faq.get("productID")))) {
				Map<String, Object> o = new LinkedHashMap<>(faq);
				o.remove("uid");
				mine.add(o);
			}
		}
		int from = Math.min(mine.size(), Math.max(1, Integer.parseInt(SchoolServer.v(p, "startIndex"))) - 1);
		int to = Math.min(mine.size(), Math.max(from, Integer.parseInt(SchoolServer.v(p, "endIndex"))));
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "faqList", new ArrayList<>(mine.subList(from, to))));
	}

	/** 用户看过了回答（BookListFaqAct.uploadReadState） */
	private SchoolServer.Reply updateReadState(Map<String, String> p) {
		String ids = SchoolServer.v(p, "faqIDs");
		if (!SchoolServer.signed(p, ids + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		List<String> read = Arrays.asList(ids.split(","));
		for (Map<String, String> faq : faqs) {
			if (read.contains(faq.get("faqID"))) {
				faq.put("isRead", "1");
			}
		}
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", ""));
	}
}
