/*
 * Builds a question-type Faq from a QuestionBean plus book, chapter and section details, then
 * either stores it locally as a draft through FaqService or sends it through FaqUpDownLoadUtil.
 * Book, chapter and section names come from the local book, chapter and section tables via the
 * shared db handle, which is reopened from DBHelper if it has been closed. The upload paths put
 * the Faq in the faq field, and the two Volley listeners later read that field, update or delete
 * the local row, and post message codes 10, 11 or 12 to the activity's faqHandler. Because the
 * field is shared, the callbacks act on whatever Faq it holds when they run.
 */
package com.obdera.chinaacc.ebook.pad.exam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamFaqActivity;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.faq.util.FaqUpDownLoadUtil;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.Map;

/**
 * 提问service
 * 
 */
public class ExamAskService {
	private static final String TAG = "ExamAskService";
	private boolean hasChanged;
	private SQLiteDatabase db;
	private ExamFaqActivity activity;
	private Faq faq;
	private FaqService faqService;
	private boolean isDraft;

	public ExamAskService(Context context) {
		// The context is cast, so it must be an ExamFaqActivity or construction throws
		// ClassCastException; the listeners rely on its faqHandler.
		this.activity = (ExamFaqActivity) context;
		this.db = DBHelper.getInstance().getDatabase();
		faqService = new FaqService(context);
	}

	/**
	 * 上传提问Faq
	 * 
	 * @param bean
	 *            问题信息
	 * @param _id
	 *            本地数据库id，草稿时使用该_id上传提问
	 * @param ebookId
	 *            本书id
	 * @param chapterId
	 *            章id
	 * @param chapterName
	 *            章名称
	 * @param sectionId
	 *            节id
	 * @param sectionName
	 *            节名称
	 * @param faqContent
	 *            提问内容
	 * @param isDraft
	 *            是否是草稿
	 */
	public void uploadFaq(QuestionBean bean, String _id, String ebookId,
			String chapterId, String chapterName, String sectionId,
			String sectionName, String faqContent, boolean isDraft) {
		this.isDraft = isDraft;
		this.faq = new Faq();
		// The answer date starts out equal to the submit date; on success the server's createTime
		// replaces only the submit date.
		faq.setSubmitDate(DateUtil.getString(new Date()));
		faq.setAnswerDate(faq.getSubmitDate());
		faq.setFaqContent(faqContent);
		faq.setBookId(ebookId);
		String ebookName = getEbookNameByEbookId(ebookId);
		faq.setBookName(ebookName);
		// The name looked up from the id is set first and is then overridden by an explicit name.
		// For example, chapterId "5" with an empty chapterName keeps the chapter-table name, while
		// a non-empty chapterName wins. A failed lookup leaves "".
		if (!TextUtils.isEmpty(chapterId)) {
			faq.setChapterId(chapterId);
			String tempChapterName = getChapterNameByChapterId(chapterId);
			faq.setChapterName(tempChapterName);
		}
		if (!TextUtils.isEmpty(chapterName)) {
			faq.setChapterName(chapterName);
		}
		if (!TextUtils.isEmpty(sectionId)) {
			faq.setSectionId(sectionId);
			String selectionName = getSelectionNameBySelectionrId(sectionId);
			faq.setSectionName(selectionName);
		}
		if (!TextUtils.isEmpty(sectionName)) {
			faq.setSectionName(sectionName);
		}

		// bean must be non-null, since its fields are read without a check.
		faq.setQuestionId(bean.questionId);
		faq.setQuoteContent(bean.content);

		faq.setFaqType("1");
		Logger.i("uploadFaq", "isDraft = " + isDraft);
		faq.setIsDraft(isDraft ? "1" : "0");
		faq.setIsTopic("1");
		// Only drafts carry their local _id into the upload, so that the existing local row is the
		// one referred to.
		if (isDraft) {
			Logger.i("uploadFaq", "set_id");
			faq.set_id(_id);
		}
		// A non-null return becomes the _id. The success listener's updateFaqFromId and the code
		// "2" delete then target that row.
		String s = FaqUpDownLoadUtil.uploadFaq(activity, faq, this.successListener,
				this.uploadErrorListener);
		if (s != null) {
			faq.set_id(s);
		}
	}

	/**
	 * 保存草稿Faq
	 * 
	 * @param bean
	 *            题目信息
	 * @param ebookId
	 *            本书id
	 * @param chapterId
	 *            章id
	 * @param chapterName
	 *            章名称 <br>
	 *            把chapterId所对应的章名称保存在faq表中
	 * @param sectionId
	 *            节id
	 * @param sectionName
	 *            节名称 <br>
	 *            把sectionId所对应的节名称保存在faq表中
	 * @param faqContent
	 *            提问内容
	 * @param isDraft
	 *            是草稿
	 */
	public void saveDraftFaq(QuestionBean bean, String ebookId,
			String chapterId, String chapterName, String sectionId,
			String sectionName, String faqContent, boolean isDraft) {
		// Fills the same fields as uploadFaq but always marks the record as a draft, whatever
		// isDraft says. It inserts it locally without any network call and leaves the shared faq
		// field untouched.
		Faq draftFaq = new Faq();
		draftFaq.setSubmitDate(DateUtil.getString(new Date()));
		draftFaq.setAnswerDate(draftFaq.getSubmitDate());
		draftFaq.setFaqContent(faqContent);
		draftFaq.setBookId(ebookId);
		String ebookName = getEbookNameByEbookId(ebookId);
		draftFaq.setBookName(ebookName);
		if (!TextUtils.isEmpty(chapterId)) {
			draftFaq.setChapterId(chapterId);
			String tempChapterName = getChapterNameByChapterId(chapterId);
			draftFaq.setChapterName(tempChapterName);
		}
		if (!TextUtils.isEmpty(chapterName)) {
			draftFaq.setChapterName(chapterName);
		}
		if (!TextUtils.isEmpty(sectionId)) {
			draftFaq.setSectionId(sectionId);
			String selectionName = getSelectionNameBySelectionrId(sectionId);
			draftFaq.setSectionName(selectionName);
		}
		if (!TextUtils.isEmpty(sectionName)) {
			draftFaq.setSectionName(sectionName);
		}

		draftFaq.setQuestionId(bean.questionId);
		draftFaq.setQuoteContent(bean.content);
		draftFaq.setFaqType("1");

		draftFaq.setIsDraft("1");
		draftFaq.setIsTopic("1");
		faqService.insertFaq(draftFaq);
	}

	/**
	 * 上传Faq成功监听
	 */
	Response.Listener<Map<String, Object>> successListener = new Response.Listener<Map<String, Object>>() {

		@Override
		public void onResponse(Map<String, Object> rs) {

			// The response values are cast to String, so a non-String code throws
			// ClassCastException. Only code "1" counts as success.
			String code = (String) rs.get("code");
			if (code != null && code.equals("1")) {
				String createTime = (String) rs.get("createTime");
				String topicId = (String) rs.get("topicID");
				String faqID = (String) rs.get("faqID");
				faq.setSubmitDate(createTime);
				faq.setFaqId(faqID);
				faq.setTopicId(topicId);
				
				// Clearing the draft flag before the update turns the stored draft row into a
				// submitted question.
				faq.setIsDraft("0");
				Logger.i("successListener", "updateFaqFromId faqToString = " + faq.toString());
				faqService.updateFaqFromId(faq);
				// Message 10 tells the activity that the upload succeeded.
				Message msg = activity.faqHandler.obtainMessage(10);
				msg.sendToTarget();
			} else {
				String msg = (String) rs.get("msg");
				Message msg1 = activity.faqHandler.obtainMessage(11);
				// Code "2" means the question is not supported. The local copy is deleted, found
				// through its _id or, when that is empty, through the draft stored for the same
				// question id.
				if ("2".equals(code)) {
					msg1.obj = activity.getString(R.string.not_support);
					if (StringUtil.isEmpty(faq.get_id())) {
						String _id = faqService.queryDraftFaqFromQId(
								faq.getQuestionId()).get_id();
						faqService.deleteFaqFromId(_id);
					} else {
						faqService.deleteFaqFromId(faq.get_id());
					}
				} else {
					// Any other code, including a missing one, is reported as upload_fail through
					// message 11.
					Logger.i(TAG, "upload faq fail. the reponse msg is " + msg);
					msg1.obj = activity.getString(R.string.upload_fail);
				}
				msg1.sendToTarget();
			}

		}
	};

	/**
	 * 上传Faq失败监听
	 */
	Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A null error posts message 12, and any real VolleyError posts message 11, the same
			// code a rejected response uses.
			if (error == null) {
				Message msg = activity.faqHandler.obtainMessage(12);
				msg.sendToTarget();
			} else {
				Message msg = activity.faqHandler.obtainMessage(11);
				msg.sendToTarget();
			}
		}
	};

	/**
	 * 更新草稿
	 * 
	 * @param faq
	 */
	public void updateDraftFaq(Faq faq) {
		// A null faq is ignored instead of reaching FaqService.
		if (faq != null) {
			faqService.updateFaqFromId(faq);
		}
	}

	/**
	 * 根据节ID查询节名称
	 * 
	 * @param sectionId
	 * @return
	 */
	private String getSelectionNameBySelectionrId(String sectionId) {
		// Returns "" when no section row matches or the query throws; otherwise it returns the
		// name from the first matching row.
		String selectionName = "";
		String table = "section";
		String[] columns = { "name" };
		String selection = "id=?";
		String[] selectionArgs = { sectionId };
		Cursor cursor;
		try {
			// The shared handle may have been closed elsewhere, so a fresh one is fetched before
			// querying.
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.query(table, columns, selection, selectionArgs, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return selectionName;
		}
		if (cursor.moveToNext()) {
			selectionName = cursor.getString(0);
		}
		cursor.close();
		return selectionName;
	}

	/**
	 * 根据章ID查询章名称
	 * 
	 * @param chapterId
	 * @return
	 */
	private String getChapterNameByChapterId(String chapterId) {
		// Same lookup pattern against the chapter table: "" on no match or error.
		String chapterName = "";
		String table = "chapter";
		String[] columns = { "name" };
		String selection = "id=?";
		String[] selectionArgs = { chapterId };
		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.query(table, columns, selection, selectionArgs, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return chapterName;
		}
		if (cursor.moveToNext()) {
			chapterName = cursor.getString(0);
		}
		cursor.close();
		return chapterName;
	}

	/**
	 * 根据本书ID查询本书名称
	 * 
	 * @param ebookId
	 * @return
	 */
	private String getEbookNameByEbookId(String ebookId) {
		// Matches on bookid and reads bookname; "" on no match or error.
		String ebookName = "";
		String table = "book";
		String[] columns = { "bookname" };
		String selection = "bookid=?";
		String[] selectionArgs = { ebookId };
		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.query(table, columns, selection, selectionArgs, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return ebookName;
		}
		if (cursor.moveToNext()) {
			ebookName = cursor.getString(0);
		}
		cursor.close();
		return ebookName;
	}

	/**
	 * 上传修改后的Faq
	 * 
	 * @param faq
	 */
	public void uploadChangedFaq(Faq faq) {
		// The return value of uploadFaq is not used here, so the passed faq must already hold its
		// local _id for the listener's update or delete to hit the right row.
		this.faq = faq;
		this.isDraft = true;
		this.hasChanged = true;
		FaqUpDownLoadUtil.uploadFaq(activity, faq, this.successListener,
				this.uploadErrorListener);
	}
}
