/*
 * Parses a server response about exam content and writes it into the local exam database,
 * returning the ids of the questions it stored. Question types are saved first. Paper parts,
 * parent questions, child questions with their paper links, and options are then written inside a
 * single SQLite transaction, so any failure rolls that batch back and the method returns null.
 * When a handler is present, it is sent CODE_ERROR if the server reports code 0. The constructor's
 * book, chapter and section ids fill in child-question fields that the JSON leaves empty.
 */
package com.obdera.chinaacc.ebook.pad.exam.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamQuesTypeService;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamService;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.pad.exam.parser.QuesTypeParser;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamTask {

    /**
     * Message codes meant for the handler; the shown code sends only CODE_ERROR, when the
     * response's code field is 0.
     */
    public static final int PARSER_ERROR = 400;
    public static final int CODE_ERROR = 401;
    public static final int BACK_ERROR = 402;
    public static final int SUCCESS = 403;
    /**
     * Fallback paper id that checkPaperId substitutes for a server value of "0", set through
     * setPaperId.
     */
    private String paperId;
    /**
     * Defaults copied onto child questions whose JSON has a missing or empty chapterid, sectionID
     * or ebookid.
     */
    private String bookid, chapterID, sectionID;
    private Context context;
    private Handler handler;

    public ExamTask(Context context, String ebookid, String chapterID, String sectionID) {
        this.context = context;
        this.bookid = ebookid;
        this.chapterID = chapterID;
        this.sectionID = sectionID;
    }

    /**
     * Returns null when the code is 0 or when any step throws. Otherwise it returns the parent
     * question ids followed by the child question ids, each in array order, with duplicates kept
     * if the server repeats an id.
     */
    public List<String> parserJson(String json) {
        List<String> ids = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt throws when "code" is absent or not numeric; the outer catch then turns that
            // into a null result.
            int resultCode = jsonObject.getInt("code");
            if (resultCode == 0) {
                if (handler != null) {
                    handler.sendEmptyMessage(CODE_ERROR);
                }
                return null;
            }
            // The list is created only after the code check, so a code-0 response never yields an
            // empty list, only null.
            ids = new ArrayList<String>();
            JSONArray questionArray = jsonObject.optJSONArray("ebookQuesInfo");
            JSONArray parentArray = jsonObject.optJSONArray("ebookParentQues");
            JSONArray optionsArray = jsonObject.optJSONArray("ebookQuesOption");
            JSONArray paperPartListArray = jsonObject.optJSONArray("paperPartList");
            JSONArray quesTypeListListArray = jsonObject.optJSONArray("quesTypeList");
            QuesTypeParser quesTypeParser = new QuesTypeParser();
            // optJSONArray returns null for a missing key, so the parser receives null when the
            // response has no quesTypeList.
            List<QuesType> quesTypeList = quesTypeParser.parseJsonList(quesTypeListListArray);
            ExamQuesTypeService eqts = new ExamQuesTypeService();
            // This runs before beginTransaction, so the saved types are not part of what
            // endTransaction rolls back if a later step fails.
            eqts.addAll(quesTypeList);
            int len;
            ExamService es = new ExamService(context);
            SQLiteDatabase db = es.getDb();
            // Every insert below shares this transaction; if any loop throws,
            // setTransactionSuccessful is skipped and the finally block's endTransaction discards
            // all of them.
            db.beginTransaction();
            try {
            if (paperPartListArray != null && paperPartListArray.length() > 0) {
                len = paperPartListArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jObject = paperPartListArray.getJSONObject(i);
                    String paperId = jObject.optString("paperID");
                    String partId = jObject.optString("partID");
                    String partName = jObject.optString("partName");
                    String sequence = jObject.optString("sequence");
                    es.insertPaperPart(paperId, partId, partName, sequence);
                }
            }
            if (parentArray != null && parentArray.length() > 0) {
                len = parentArray.length();
                for (int i = 0; i < len; i++) {
                    Question question = new Question();
                    JSONObject jObject = parentArray.getJSONObject(i);
                    // getInt makes quesTypeID mandatory: a missing or non-numeric value aborts the
                    // whole import.
                    question.setQuesTypeID(jObject.getInt("quesTypeID"));
                    question.setCreateTime(jObject.optString("createTime"));
                    question.setLimitMinute(jObject.optString("limitMinute"));
                    question.setLecture(jObject.optString("lecture"));
                    question.setStatus(jObject.optString("status"));
                    question.setId(jObject.optString("questionID"));
                    question.setAnswer(jObject.optString("answer"));
                    // optString yields "" for a missing score, and Float.valueOf("") throws
                    // NumberFormatException, so one scoreless question fails the whole batch;
                    // "2.5" becomes 2.5f.
                    float score = Float.valueOf(jObject.optString("score"));
                    question.setScore(score);
                    question.setSplitScore(jObject.optString("splitScore"));
                    question.setCreator(jObject.optString("creator"));
                    question.setContent(jObject.optString("content"));
                    question.setModifyStatus(jObject.optString("modifyStatus"));
                    question.setParentID(jObject.optString("parentID"));
                    question.setQuesViewType(jObject.optString("quesViewType"));
                    question.setOptNum(jObject.optString("optNum"));
                    question.setPaperId(jObject.optString("paperviewid"));
                    question.setSequence(jObject.optString("sequence"));
                    question.setAnalysis(jObject.optString("analysis"));
                    // Each stored question is tagged with the user id read from preferences at
                    // import time.
                    question.setUid(Preference.getInstance().readUID());
                    // Parent questions are stored only as question rows; unlike child questions,
                    // no paper link row is written for them.
                    es.updateQuestion(question);
                    ids.add(question.getId());
                }
            }
            if (questionArray != null && questionArray.length() > 0) {
                len = questionArray.length();
                for (int i = 0; i < len; i++) {
                    Question question = new Question();
                    JSONObject jObject = questionArray.getJSONObject(i);
                    // For child questions the paper id comes from "paperviewid" and is used both
                    // for the link row and for the question itself.
                    String paperId = jObject.optString("paperviewid");
                    String partId = jObject.optString("partID");
                    String questionId = jObject.optString("questionID");
                    String sectionId = jObject.optString("sectionID");
                    Logger.i("task", "服务器sectionId:" + sectionId);
                    question.setQuesTypeID(jObject.getInt("quesTypeID"));
                    question.setCreateTime(jObject.optString("createTime"));
                    question.setLimitMinute(jObject.optString("limitMinute"));
                    question.setLecture(jObject.optString("lecture"));
                    question.setStatus(jObject.optString("status"));
                    question.setId(jObject.optString("questionID"));
                    question.setAnswer(jObject.optString("answer"));
                    float score = Float.valueOf(jObject.optString("score"));
                    question.setScore(score);
                    question.setAnalysis(jObject.optString("analysis"));
                    question.setSplitScore(jObject.optString("splitScore"));
                    question.setCreator(jObject.optString("creator"));
                    question.setContent(jObject.optString("content"));
                    question.setModifyStatus(jObject.optString("modifyStatus"));
                    question.setParentID(jObject.optString("parentID"));
                    // An empty or missing chapterid falls back to the constructor value; for
                    // example, "chapterid":"" with a constructor chapterID of "12" stores "12".
                    if (TextUtils.isEmpty(jObject.optString("chapterid"))) {
                        question.setChapterid(chapterID);
                    } else {
                        question.setChapterid(jObject.optString("chapterid"));
                    }
                    // The same fallback applies to the section, even though sectionId was already
                    // read above for logging.
                    if (TextUtils.isEmpty(jObject.optString("sectionID"))) {
                        question.setSectionID(sectionID);
                    } else {
                        question.setSectionID(jObject.optString("sectionID"));
                    }
                    if (TextUtils.isEmpty(jObject.optString("ebookid"))) {
                        question.setEbookid(bookid);
                    } else {
                        question.setEbookid(jObject.optString("ebookid"));
                    }

                    question.setQuesViewType(jObject.optString("quesViewType"));
                    question.setOptNum(jObject.optString("optNum"));

                    question.setPaperId(paperId);
                    Logger.i("examtask", "questionid:" + questionId + " _paperviewid" + paperId + "_partId:" + partId);
                    question.setUid(Preference.getInstance().readUID());
                    question.setSequence(jObject.optString("sequence"));

                    // The link between question, paper and part is written before the question row
                    // is updated.
                    es.insertPaperQuestion(questionId, paperId, partId);
                    es.updateQuestion(question);
                    ids.add(question.getId());
                }
            }

            // Options are imported only when the response also contains child questions, so a
            // response with only parent questions skips its options.
            if (questionArray != null && questionArray.length() > 0 && optionsArray != null) {
                len = optionsArray.length();
                for (int i = 0; i < len; i++) {
                    QuestionOption questionOption = new QuestionOption();
                    JSONObject jObject = optionsArray.getJSONObject(i);
                    questionOption.setQuestionId(jObject.optString("questionID"));
                    questionOption.setSequence(jObject.optString("sequence"));
                    questionOption.setQuesValue(jObject.optString("quesValue"));
                    questionOption.setQuesOption(jObject.optString("quesOption"));
                    es.updateQuestionOptoion(questionOption);
                }
            }
            // This is reached only when every loop above has finished without an exception, which
            // lets endTransaction commit.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown inside the transaction block after
            // endTransaction has run, leaves the caller with null rather than a partial id list.
            ids = null;
        }
        return ids;
    }

    /**
     * Returns the stored paperId in place of "0" when that field is non-empty; any other input,
     * including null, is returned unchanged. For example, "0" with the field set to "77" gives
     * "77", and "5" gives "5".
     */
    private String checkPaperId(String paperId) {
        if ("0".equals(paperId) && !TextUtils.isEmpty(this.paperId)) {
            paperId = this.paperId;
        }
        return paperId;
    }

    public String getPaperId() {
        return paperId;
    }

    /**
     * Supplies the fallback that checkPaperId uses for "0" ids.
     */
    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }
}
