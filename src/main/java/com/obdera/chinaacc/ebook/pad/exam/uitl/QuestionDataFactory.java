/*
 * Builds ordered lists of question beans for the exam screens from question ids read through
 * ExamService, taken from a paper, a section, a chapter, a given list or a user's collection. The
 * paper, section and chapter entry points feed parseQuestionIds, which separates parent/child
 * groups, wraps each question in a bean, sorts by question type and stamps a position and a
 * type-group number. createAnswercards regroups a built list by type name. All methods are static
 * and open their own ExamService on the given Context.
 */
package com.obdera.chinaacc.ebook.pad.exam.uitl;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.pad.exam.db.ExamQuesTypeService;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamService;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.PaperPart;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.pad.exam.entity.AnswercardBean;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionDataFactory {
	/**
	 * Same as the four-argument form with parent/child grouping on.
	 */
	public static List<QuestionBean> parseQuestionIds(Context context,
			List<String> questionIds, String uid) {
		return parseQuestionIds(context, questionIds, uid, true);

	}

	/**
	 * A null or empty id list gives a new empty list. With checkParent set, the caller's list is
	 * modified: parent ids and all their children's ids are removed from it.
	 */
	public static List<QuestionBean> parseQuestionIds(Context context,
			List<String> questionIds, String uid, boolean checkParent) {

		List<QuestionBean> sortList;
		if (questionIds == null || questionIds.size()==0) {
			sortList = new ArrayList();
			return sortList;
		}
		List<QuestionBean> questions = new ArrayList<QuestionBean>();
		ExamService es = new ExamService(context);
		List<String> childIds = null;
		if (checkParent) {
			List<String> parentIds = es.getParentIdsByChildIds(questionIds);
			childIds = es.getChildIdsByParentIds(parentIds);

			// Removing both sets leaves only standalone questions for the first loop; parents get
			// no bean, and their children are built separately below.
			questionIds.removeAll(parentIds);
			questionIds.removeAll(childIds);

		}

		int len = questionIds.size();
		ExamQuesTypeService eqts = new ExamQuesTypeService();
		// Ids whose question is null are skipped while i still advances, so later indices are not
		// contiguous.
		for (int i = 0; i < len; i++) {
			Question q = es.getQuestion(questionIds.get(i));
			if (q != null) {
				QuesType quesType = eqts.query(q.getQuesTypeID() + "",
						q.getQuesViewType());
				QuestionBean bean = new QuestionBean(q, es, uid, i,
						quesType.getPaperTypeName());
				questions.add(bean);
			}
		}

		ArrayList<QuestionBean> childQuestions = null;
		// 综合题
		if (checkParent) {
			childQuestions = new ArrayList<QuestionBean>();
			int len1 = childIds.size();
			// Child indices continue from len, and every child gets the same fixed paper-type
			// name.
			for (int i = len; i < len + len1; i++) {
				Question q = es.getQuestion(childIds.get(i - len));
				if (q != null) {
					QuestionBean bean = new QuestionBean(q, es, uid, i, "阅读理解");
					childQuestions.add(bean);
				}
			}
		}
		int index = 0;
		String preIndex = "";
		if (!checkParent) {
			sortList = sortList(questions);

		} else {
			sortList = sortList(questions, childQuestions, es);
		}

		// The counter rises whenever questionType differs from the previous bean's, so types A, A,
		// B, A number 1, 1, 2, 3.
		for (QuestionBean questionBean : sortList) {
			if (!preIndex.equals(questionBean.questionType)) {
				index++;
				preIndex = questionBean.questionType;
			}
			questionBean.quesTypeIndex = index;
		}

		return sortList;
	}

	private static List<QuestionBean> sortList(List<QuestionBean> questions,
			ArrayList<QuestionBean> childQuestions, ExamService es) {
		// Ascending by getQuesType; within type 4, beans whose questionType equals the compared
		// literal go after the rest. Collections.sort is stable, so ties keep input order.
		Collections.sort(questions, new Comparator<QuestionBean>() {
			@Override
			public int compare(QuestionBean lhs, QuestionBean rhs) {
				if (lhs.getQuesType() == rhs.getQuesType()) {
					if (lhs.getQuesType() == 4) {
						boolean lIsRead = lhs.questionType.equals("综合题");
						boolean rIsRead = rhs.questionType.equals("综合题");
						if (lIsRead && !rIsRead) {
							return 1;
						} else if (!lIsRead && !rIsRead) {
							return 0;
						} else if (!lIsRead && rIsRead) {
							return -1;
						}
					}
					return 0;
				}

				return lhs.getQuesType() < rhs.getQuesType() ? -1 : 1;
			}
		});
		int len = questions.size();
		for (int i = 0; i < len; i++) {
			QuestionBean question = questions.get(i);

			// Positions step by 1000 plus the index: i = 0 gives 1000, i = 2 gives 3002.
			question.position = (i + 1) * 1000 + i;
		}
		String lastParentId = "";
		int mainIndex = len - 1;
		int subIndex = 1;
		// childQuestions is non-null here because this overload is called only on the checkParent
		// path.
		int len1 = childQuestions.size();
		for (int i = len; i != len + len1; i++) {
			QuestionBean childQuestion = childQuestions.get(i - len);
			String currParentId = es.getParentIdByChildId(childQuestion.questionId);
			// A new group starts only when the parent differs from the previous child's, so a
			// parent's children are grouped only if they arrive consecutively.
			if (!(lastParentId.equals(currParentId))) {
				mainIndex++;
				subIndex = 1;
				lastParentId = currParentId;

			} else {
				subIndex++;
			}
			// With len = 2, the first child of a parent at i = 2 gets mainIndex 2, subIndex 1,
			// position 3002.01; a sibling at i = 3 gets 4002.02.
			childQuestion.position = (i + 1) * 1000 + mainIndex + 0.01
					* subIndex;
		}
		// Children go after the sorted standalone beans and are not sorted by type.
		questions.addAll(childQuestions);
		return questions;
	}

	/**
	 * Sorts the given list in place, resets positions to 0..n-1, then applies the same type-change
	 * numbering as parseQuestionIds.
	 */
	public static List<QuestionBean> createIndexQuestions(
			List<QuestionBean> questions) {
		int index = 0;
		String preIndex = "";
		List<QuestionBean> sortList = sortList(questions);

		for (QuestionBean questionBean : sortList) {
			if (!preIndex.equals(questionBean.questionType)) {
				index++;
				preIndex = questionBean.questionType;
			}
			questionBean.quesTypeIndex = index;
		}
		return sortList;
	}

	public static List<QuestionBean> getQuestionBeansByPaperId(Context context,
			String paperId, String uid) {
		ExamService es = new ExamService(context);
		List<QuestionBean> beans = new ArrayList();
		// With parts, ids are gathered part by part in returned order; otherwise they are fetched
		// by paper id and uid. Both paths use parent/child grouping.
		List<PaperPart> parts = es.getPaperPartIdByPaperId(paperId);

		List<String> ids = new ArrayList();
		if (isNotNull(parts)) {
			int partLen = parts.size();
			for (int i = 0; i < partLen; i++) {
				PaperPart paperPart = parts.get(i);
				List<String> qIds = es.getQuestionIdsByPartId(paperId,
						paperPart.getPartId());
				ids.addAll(qIds);
			}
			beans = parseQuestionIds(context, ids, uid);
		} else {
			ids = es.getQuestionIDsByPaperId(paperId, uid);
			beans = parseQuestionIds(context, ids, uid);
		}

		return beans;

	}

	public static List<QuestionBean> getQuestionBeansBySectionId(
			Context context, String uid, String ebookID, String sectionID) {
		ExamService es = new ExamService(context);
		List<String> questionIds = es.getQuestionIdsBySectionId(ebookID,
				sectionID);
		return parseQuestionIds(context, questionIds, uid);

	}

	public static List<QuestionBean> getQuestionBeansByChapterId(
			Context context, String uid, String ebookID, String chapterID) {
		ExamService es = new ExamService(context);
		List<String> questionIds = es.getQuestionIdsBychapterId(ebookID,
				chapterID);
		return parseQuestionIds(context, questionIds, uid);

	}

	private static boolean isNotNull(List list) {
		return list != null && list.size() != 0;
	}

	/**
	 * Empty or null input returns Collections.emptyList(), which cannot be added to. The
	 * LinkedHashMap keeps type names in first-seen order and merges all beans of one type into one
	 * card even when they are not adjacent.
	 */
	public static List<AnswercardBean> createAnswercards(
			List<QuestionBean> questions) {

		List<AnswercardBean> cardBeans;

		if (questions == null || questions.size() == 0) {
			cardBeans = Collections.emptyList();
			return cardBeans;
		}

		LinkedHashMap<String, ArrayList<QuestionBean>> map = new LinkedHashMap<String, ArrayList<QuestionBean>>();

		for (QuestionBean questionBean : questions) {

			String type = questionBean.questionType;

			if (map.containsKey(type)) {
				ArrayList<QuestionBean> list = map.get(type);
				list.add(questionBean);
			} else {
				ArrayList<QuestionBean> list = new ArrayList<QuestionBean>();
				list.add(questionBean);
				map.put(type, list);
			}
		}

		Set<Map.Entry<String, ArrayList<QuestionBean>>> entrySet = map.entrySet();
		cardBeans = new ArrayList<AnswercardBean>();

		for (Map.Entry<String, ArrayList<QuestionBean>> entry : entrySet) {
			AnswercardBean part = new AnswercardBean();
			part.setTypeName(entry.getKey());
			part.setQuestions(entry.getValue());

			cardBeans.add(part);
		}

		return cardBeans;

	}

	/**
	 * A null or empty uid is looked up as "0"; the list is sorted and positioned in place.
	 */
	public static List<QuestionBean> createCollects(Context context, String uid) {
		ExamService es = new ExamService(context);
		List<QuestionBean> list = es
				.getCollectByUid(TextUtils.isEmpty(uid) ? "0" : uid);
		sortList(list);

		return list;
	}

	/**
	 * Keeps input order for equal types and sets positions 0, 1, 2 and so on, not the 1000-step
	 * scale of the grouping overload.
	 */
	private static List<QuestionBean> sortList(List<QuestionBean> list) {

		Collections.sort(list, new Comparator<QuestionBean>() {

			@Override
			public int compare(QuestionBean lhs, QuestionBean rhs) {
				return lhs.getQuesType() == rhs.getQuesType() ? 0 : lhs
						.getQuesType() < rhs.getQuesType() ? -1 : 1;
			}
		});
		int len = list.size();
		for (int i = 0; i < len; i++) {
			QuestionBean question = list.get(i);
			question.position = i;
		}
		return list;
	}
}
