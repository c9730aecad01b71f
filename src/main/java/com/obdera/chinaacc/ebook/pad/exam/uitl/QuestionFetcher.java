/*
 * Loads question lists from the local store through QuestionDataFactory and, when a lookup gives
 * null or an empty list, downloads questions from the member API in pages of 200 and then repeats
 * the same lookup once. The constructor fixes the context, user id, book id and chapter id that
 * every fetch method shares. Each network fill is keyed by the stored chapterID, plus a section id
 * only when fetching by section. Each page is handed to ExamTask for parsing, and paging goes on
 * while a page yields question ids. When offline, a toast is shown and the repeated lookup runs
 * with nothing downloaded.
 */
package com.obdera.chinaacc.ebook.pad.exam.uitl;

import android.content.Context;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.pad.exam.task.ExamTask;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描述 : 根据类型，从网络或者本地获取相应的试题。
 * 
 */
public class QuestionFetcher {

	private Context context;
	/**
	 * Only read and written through getPaperId and setPaperId; fetchQuestionsByPaperId uses its
	 * own parameter instead.
	 */
	private String paperId;// 试卷id;
	private String ebookID;// 图书id;
	private String uid;
	private String chapterID;// 章节id

	public QuestionFetcher(Context context, String uid, String ebookID,
			String chapterID) {
		this.context = context;
		this.ebookID = ebookID;
		this.uid = uid;
		this.chapterID = chapterID;
	}

	/**
	 * 按照试卷id获取题目
	 */
	public List<QuestionBean> fetchQuestionsByPaperId(String paperId) {
		List<QuestionBean> questionBeans = QuestionDataFactory
				.getQuestionBeansByPaperId(context, paperId, this.uid);
		if (isNull(questionBeans)) {
			// The paper id is not sent to the server; the refill covers the whole stored chapter,
			// with an empty section id.
			insertQuestionsFromNet(chapterID, "");
			questionBeans = QuestionDataFactory.getQuestionBeansByPaperId(
					context, paperId, this.uid);
		}
		return questionBeans;
	}

	/**
	 * 按照小节id获取题目
	 */
	public List<QuestionBean> fetchQuestionsBysectionID(String sectionID) {
		List<QuestionBean> questionBeans = QuestionDataFactory
				.getQuestionBeansBySectionId(context, uid, ebookID, sectionID);
		if (isNull(questionBeans)) {
			// Passing the section id narrows the download, and its signature, to that section.
			insertQuestionsFromNet(chapterID, sectionID);
			questionBeans = QuestionDataFactory
					.getQuestionBeansBySectionId(context, uid, ebookID,
							sectionID);
		}
		return questionBeans;
	}

	/**
	 * 按照章id获取题目
	 */
	public List<QuestionBean> fetchQuestionsByChapterId() {
		List<QuestionBean> questionBeans = QuestionDataFactory
				.getQuestionBeansByChapterId(context, uid, ebookID, chapterID);
		if (isNull(questionBeans)) {
			insertQuestionsFromNet(chapterID, "");
			questionBeans = QuestionDataFactory.getQuestionBeansByChapterId(
					context, uid, ebookID, chapterID);
		}
		return questionBeans;
	}

	/**
	 * 按照逗号分隔的试题id获取题目
	 */
	public List<QuestionBean> fetchQuestionsByQuestionId(String questionId) {
		// A string such as "12,34" becomes ["12","34"], copied into a mutable ArrayList. The first
		// lookup passes an extra true argument, while the retry uses the three-argument overload.
		String[] splitIDs = questionId.split(",");
		List<QuestionBean> questionBeans = QuestionDataFactory
				.parseQuestionIds(context, new ArrayList<String>(Arrays.asList(splitIDs)), uid, true);
		if (isNull(questionBeans)) {
			insertQuestionsFromNet(chapterID, "");
			questionBeans = QuestionDataFactory.parseQuestionIds(context,
					new ArrayList<String>(Arrays.asList(splitIDs)), uid);
		}
		return questionBeans;

	}

	/**
	 * 网络获取试题，每次请求200道，直到没有返回为止
	 */
	private void insertQuestionsFromNet(String chapterID, String sectionID) {
		if (!NetUtil.detectAvailable(context)) {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}
		// Pages run 0-200, then 200-400 and so on, since each page starts at the previous
		// endIndex.
		int startNum = 0;
		while (true) {
			int endNum = startNum + 200;
			Map<String, String> paramMap = new HashMap<String, String>();
			// The time and the MD5 pkey are rebuilt for each page from chapterID + sectionID +
			// time + person key, so every request carries its own signature.
			String time = DateUtil.getString(new Date());
			String pkeyStr = chapterID + sectionID + time
					+ PathUtil.getPersonkey();
			String pkey = MD5.getMD5(pkeyStr);
			paramMap.put("pkey", pkey);
			paramMap.put("time", time);
			paramMap.put("chapterID", chapterID);
			paramMap.put("sectionID", sectionID);
			paramMap.put("startIndex", startNum + "");// 开始号
			paramMap.put("endIndex", endNum + "");// 结束号
			String url = PathUtil.getMemberApi() + "/mobile/bookshop/getEbookQuesByChapter.shtm";

			String requestResult = AppUtil.getWithString(url, paramMap);
			// 请求失败时中断获取试题
			if (requestResult == null) {
				return;
			}
			ExamTask task = new ExamTask(context, ebookID, chapterID, sectionID);

			List<String> examIDs = task.parserJson(requestResult);
			// A null or empty id list means the last page was reached and the loop ends.
			if (examIDs != null && !examIDs.isEmpty()) {
				startNum = endNum;
				continue;
			}
			break;
		}

	}

	/**
	 * 判断返回list是否为空
	 */
	private boolean isNull(List list) {
		// Treats null and a zero-size list the same, so either one triggers a network refill.
		if (list == null || list.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

}
