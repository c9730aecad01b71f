/*
 * Tracks which questions, sections, chapters and papers a user has finished in one ebook, by
 * keeping marker rows in the qz_question_record table keyed by uid, ebookID and one scope id
 * column. Recording a chapter or section also records every question under it and every paper
 * those questions belong to, while recording a paper records its questions. The existence checks
 * first look for a direct marker row and, failing that, treat the scope as finished when each of
 * its questions has a marker, writing the scope marker as a side effect. The CheckExamDone
 * overloads combine these checks with a scan of QZ_QUESTION for unanswered questions to set submit
 * and done flags. ExamService supplies question and paper id lookups, and the database handle is
 * fetched again from DBHelper whenever it is found closed.
 */
package com.obdera.chinaacc.ebook.pad.exam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.label.PaperLabel;
import com.obdera.frame.db.DBHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 试题做题记录
 */
public class ExamRecordService {
    /**
     * Shared handle from the DBHelper singleton; methods check isOpen and fetch it again before
     * use, so a closed handle is replaced rather than used.
     */
    private SQLiteDatabase db;
    /**
     * Source of question id lists per chapter, section and paper, and of the paper owning a
     * question; the cascades and completeness checks depend on it.
     */
    private ExamService es;
    private String uid;
    private String ebookID;

    /**
     * 章节ID
     */
    private static final int IS_CHAPTERID = 10;
    /**
     * 小节ID
     */
    private static final int IS_SECTIONID = 11;
    /**
     * 试卷ID
     */
    private static final int IS_PAPERID = 12;

    /**
     * 构造方法
     */
    public ExamRecordService(String uid, String ebookID, Context context) {
        // An empty or null uid is stored as "0", so records made without a user share uid 0 and
        // the queries below bind a non-empty uid.
        this.uid = TextUtils.isEmpty(uid) ? "0" : uid;
        // Bound as given in every where clause, so all markers are scoped to this ebook.
        this.ebookID = ebookID;
        db = DBHelper.getInstance().getDatabase();
        es = new ExamService(context);
    }

    /**
     * 题目做完添加主题做题记录 根据的章节Id
     */
    public void insertRecordByChapterID(String chapterID) {
        // Any exception in the upsert or cascade is printed and swallowed, so callers get no
        // failure signal and the remaining steps are skipped.
        try {

            String table = "qz_question_record";
            String whereClause = "chapterID=? and uid=? and ebookID=?";
            String[] whereArgs = {chapterID, uid, ebookID};
            ContentValues values = new ContentValues();
            values.put("ebookID", ebookID);
            values.put("chapterID", chapterID);
            values.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            // Upsert: the update writes the same key values back, so its count only tells whether
            // a matching row exists; zero means none and the row is inserted. Example: the first
            // call for chapter c7 updates 0 rows and inserts one; a second call updates 1 row and
            // inserts nothing.
            int updateCount = db.update(table, values, whereClause, whereArgs);
            if (updateCount <= 0) {
                db.insert(table, null, values);
            }

            // Cascade down: every question of the chapter is marked, then each distinct paper
            // owning one of them is marked, which in turn re-marks that paper's questions.
            List<String> questionIDs = getQuestionIDs(IS_CHAPTERID, chapterID);

            insertRecordByQuestionID(questionIDs);

            if (questionIDs != null && !questionIDs.isEmpty()) {
                // The set removes duplicates, so three questions from one paper yield a single
                // paper upsert.
                Set<String> paperIDs = getPaperIDsByQuestionIDs(questionIDs);
                insertRecordByPaperID(paperIDs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 题目做完添加主题做题记录 根据的小节Id
     */
    public void insertRecordBySectionID(String sectionID) {
        try {

            String table = "qz_question_record";
            String whereClause = "sectionID=? and uid=? and ebookID=?";
            String[] whereArgs = {sectionID, uid, ebookID};
            ContentValues values = new ContentValues();
            values.put("ebookID", ebookID);
            values.put("sectionID", sectionID);
            values.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int updateCount = db.update(table, values, whereClause, whereArgs);
            if (updateCount <= 0) {
                db.insert(table, null, values);
            }

            // Same cascade as the chapter version, using the section's question list.
            List<String> questionIDs = getQuestionIDs(IS_SECTIONID, sectionID);

            insertRecordByQuestionID(questionIDs);

            // 如果试题中有试卷的,添加试卷做题记录
            if (questionIDs != null && !questionIDs.isEmpty()) {
                Set<String> paperIDs = getPaperIDsByQuestionIDs(questionIDs);
                insertRecordByPaperID(paperIDs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 做完试卷添加做题记录 根据的试卷Id
     */
    public void insertRecordByPaperID(String paperID) {
        try {
            String table = "qz_question_record";
            String whereClause = "paperID=? and uid=? and ebookID=?";
            String[] whereArgs = {paperID, uid, ebookID};
            ContentValues values = new ContentValues();
            values.put("ebookID", ebookID);
            values.put("paperID", paperID);
            values.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int updateCount = db.update(table, values, whereClause, whereArgs);
            if (updateCount <= 0) {
                db.insert(table, null, values);
            }
            // Paper marking goes down to its questions only and looks up no other papers, so the
            // chapter and section cascades end here.
            List<String> questionIDs = getQuestionIDs(IS_PAPERID, paperID);

            insertRecordByQuestionID(questionIDs);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 做完试卷添加做题记录 根据的试卷Id
     */
    private void insertRecordByPaperID(Collection<String> paperIDs) {
        // Each id runs the full single-paper upsert and question cascade; an exception for one id
        // is caught inside and does not stop the rest.
        for (String string : paperIDs) {
            insertRecordByPaperID(string);
        }
    }

    /**
     * 做完试题添加做题记录
     */
    public void insertRecordByQuestionID(String questionID) {
        try {
            String table = "qz_question_record";
            String whereClause = "questionID=? and uid=? and ebookID=?";
            String[] whereArgs = {questionID, uid, ebookID};
            ContentValues values = new ContentValues();
            values.put("ebookID", ebookID);
            values.put("questionID", questionID);
            values.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            // Same update-then-insert upsert as above, keyed on questionID.
            int updateCount = db.update(table, values, whereClause, whereArgs);
            if (updateCount <= 0) {
                db.insert(table, null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 做完试题添加做题记录
     */
    public void insertRecordByQuestionID(List<String> questionIDs) {
        // Null or empty input does nothing; each id is upserted separately with its own exception
        // handling.
        if (questionIDs != null && !questionIDs.isEmpty()) {
            for (int i = 0, length = questionIDs.size(); i < length; i++) {
                insertRecordByQuestionID(questionIDs.get(i));
            }
        }
    }

    /**
     * 做完试题添加做题记录
     */
    public void insertRecordByQuestionID(String[] questionIDs) {
        // Array form of the list overload, with the same null and empty handling.
        if (questionIDs != null && questionIDs.length != 0) {
            for (int i = 0, length = questionIDs.length; i < length; i++) {
                insertRecordByQuestionID(questionIDs[i]);
            }
        }
    }

    /**
     * 是 否 存在该 主 题 的 做 题 记 录
     */
    public boolean isExistRecordByChapterID(String id) {
        String sql = "select _id from qz_question_record where chapterID=? and uid=? and ebookID=?";
        Cursor cursor = null;
        // A query exception returns false here without falling back to the per-question check.
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db
                    .rawQuery(sql, new String[]{id, TextUtils.isEmpty(uid) ? "0" : uid, ebookID});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean isExist = false;
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        // 检查这个主题下的所有题目是否做完
        if (!isExist) {
            List<String> questionIDs = es
                    .getQuestionIdsBychapterId(ebookID, id);
            if (questionIDs != null && !questionIDs.isEmpty()) {
                for (String string : questionIDs) {
                    if (!isExistRecordByQuestionID(string)) {
                        return false;
                    }
                }
                insertRecordByChapterID(id);
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 是否存在小节的做题记录
     */
    public boolean isExistRecordBySectionID(String id) {
        boolean isExist = false;
        try {

            String sql = "select _id from qz_question_record where sectionID=? and uid=? and ebookID=?";
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            Cursor cursor = db.rawQuery(sql, new String[]{id, TextUtils.isEmpty(uid) ? "0" : uid, ebookID});
            if (cursor.moveToNext()) {
                isExist = true;
            }
            cursor.close();
        } catch (Exception ex) {
            // Unlike the chapter and paper checks, a query exception here is only printed and the
            // per-question fallback still runs.
            ex.printStackTrace();
        }
        // 检查这个小节下的所有题目是否做完
        if (!isExist) {
            List<String> questionIDs = es.getQuestionIdsBySectionId(ebookID, id);
            if (questionIDs != null && !questionIDs.isEmpty()) {
                for (String string : questionIDs) {
                    if (!isExistRecordByQuestionID(string)) {
                        return false;
                    }
                }
                insertRecordBySectionID(id);
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 是 否 存在该 试 卷 的 做 题 记 录
     */
    public boolean isExistRecordByPaperID(String id) {
        String sql = "select _id from qz_question_record where paperID=? and uid=? and ebookID=?";
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, new String[]{id, TextUtils.isEmpty(uid) ? "0" : uid, ebookID});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        boolean isExist = false;
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        // 检查这个试卷下的所有题目是否做完
        if (!isExist) {
            // The paper lookup takes no ebookID, unlike the chapter and section lookups.
            List<String> questionIDs = es.getQuestionIdsByPaperId(id);
            if (questionIDs != null && !questionIDs.isEmpty()) {
                for (String string : questionIDs) {
                    if (!isExistRecordByQuestionID(string)) {
                        return false;
                    }
                }
                insertRecordByPaperID(id);
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 是 否 存在该 题 目 的做 题 记 录
     */
    public boolean isExistRecordByQuestionID(String questionID) {
        boolean isExist = false;
        String sql = "select _id from qz_question_record where questionID=? and uid=? and ebookID=?";
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(
                    sql,
                    new String[]{questionID, TextUtils.isEmpty(uid) ? "0"
                            : uid, ebookID});
        } catch (Exception ex) {
            ex.printStackTrace();
            return isExist;
        }
        // Any matching row means a marker exists; the row contents are not read.
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    /**
     * True as soon as any one id has a marker, not only when all do; null or empty input returns
     * false.
     */
    public boolean isExistRecordByQuestionID(String[] questionIDs) {
        boolean isExist = false;
        if (questionIDs != null && questionIDs.length != 0) {
            for (int i = 0, length = questionIDs.length; i < length; i++) {
                if (isExistRecordByQuestionID(questionIDs[i])) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * 根据用户uid删除做题记录
     *
     * @param uid 用户uid
     */
    public void deleteRecordByUid(String uid) {
        try {
            // Uses the parameter, not the field, with the same empty-to-"0" mapping as the
            // constructor.
            Object[] objects = new Object[]{TextUtils.isEmpty(uid) ? "0" : uid};

            // No ebookID condition, so this removes the user's markers across every ebook.
            String sql = "delete from qz_question_record where uid  = ? ";

            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }

            db.execSQL(sql, objects);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 检测试卷是否做完
     */
    public void CheckExamDone(PaperLabel paperLabel) {
        // Paper type 0 treats paperId as a paper id; any other type treats the same value as a
        // single question id.
        boolean ispaperid = paperLabel.getPaperType() == 0;
        String table = "QZ_QUESTION";
        String selection = null;
        // The uid bound here comes from Preference, not from the uid field, so QZ_QUESTION is
        // scanned for the currently stored user.
        String[] selectionArgs = new String[]{paperLabel.paperId, Preference.getInstance().readUID()};
        // 检查是否做过试题
        if (ispaperid) {
            // Sets submit from the marker check, which can itself write the paper marker when all
            // the paper's questions are marked.
            if (!isExistRecordByPaperID(paperLabel.paperId)) {
                paperLabel.setSubmit(false);
            } else {
                paperLabel.setSubmit(true);
            }
            // 试卷是否做完
            if (!TextUtils.isEmpty(paperLabel.paperId)) {
                // Matches questions of the paper still unanswered, meaning user_answer holds the
                // literal text 'null', limited to question types 1, 2 and 3 so other types never
                // block completion.
                selection = "paperid = ? and user_answer = 'null' and (quesTypeID = 1 or quesTypeID = 2 or quesTypeID = 3) and uid = ?";
            }
        } else {
            if (!isExistRecordByQuestionID(paperLabel.paperId)) {
                paperLabel.setSubmit(false);
            } else {
                paperLabel.setSubmit(true);
            }
            // 试卷是否做完
            if (!TextUtils.isEmpty(paperLabel.paperId)) {
                // In the single-question case every question type is checked, with no quesTypeID
                // filter.
                selection = "questionID = ? and user_answer = 'null' and uid = ?";
            }
        }
        if (null == db || !db.isOpen()) {
            db = DBHelper.getInstance().getDatabase();
        }

        Cursor cursor = null;
        try {
            // A query exception or null cursor returns early, leaving examhasdone untouched.
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (null == cursor) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // One unanswered row means not done; with none, done also needs the paper to have
        // questions or the question to exist, so an empty paper is never reported done.
        if (cursor.moveToNext()) {
            paperLabel.setExamhasdone(false);
        } else {
            boolean isExist;
            if (ispaperid) {
                isExist = isExistQuesitonInPaper(paperLabel);
            } else {
                isExist = isExistQuestionInDB(paperLabel.paperId);
            }
            if (!isExist) {
                paperLabel.setExamhasdone(false);
            } else {
                paperLabel.setExamhasdone(true);
            }
        }
        cursor.close();
    }

    /**
     * 检测节里面的题目是否做过
     */
    public void CheckExamDone(Section section) {
        // Type 0 checks the section by its id; any other type checks the whole chapter by
        // chapterId.
        boolean ispaperid = section.type == 0;
        String table = "QZ_QUESTION";
        String selection;
        // Index 0 receives the section or chapter id in the branch below; index 1 is the stored
        // user's uid.
        String[] selectionArgs = new String[2];
        selectionArgs[1] = Preference.getInstance().readUID();
        // 如果是 0
        if (ispaperid) {
            if (!isExistRecordBySectionID(section.id)) {
                section.setSubmit(false);
            } else {
                section.setSubmit(true);
            }
            // 试卷是否做完
            selection = "sectionID = ? and user_answer = 'null' and (quesTypeID = 1 or quesTypeID = 2 or quesTypeID = 3) and uid = ?";
            selectionArgs[0] = section.id;
        } else {
            if (!isExistRecordByChapterID(section.chapterId)) {
                section.setSubmit(false);
            } else {
                section.setSubmit(true);
            }
            // 试卷是否做完
            selection = "chapterid = ? and user_answer = 'null' and (quesTypeID = 1 or quesTypeID = 2 or quesTypeID = 3) and uid = ?";
            selectionArgs[0] = section.chapterId;
        }
        if (null == db || !db.isOpen()) {
            db = DBHelper.getInstance().getDatabase();
        }
        Cursor cursor = null;
        try {
            // On exception the cursor stays null and the check below returns without setting
            // examhasdone.
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return;
        }
        if (cursor.moveToNext()) {
            section.setExamhasdone(false);
        } else {
            // No unanswered rows and at least one question in scope means done.
            if (isExistQuestionInSection(section)) {
                section.setExamhasdone(true);
            } else {
                section.setExamhasdone(false);
            }
        }
        cursor.close();
    }

    /**
     * 检测节内是否有题目
     */
    private boolean isExistQuestionInSection(Section section) {
        // Only types 0 and 1 have a lookup; any other type leaves the list null and returns false,
        // so CheckExamDone reports such sections as not done.
        boolean isExist = true;
        List<String> questionIDs = null;
        if (section.type == 0) {
            questionIDs = es.getQuestionIdsBySectionId(ebookID, section.id);
        } else if (section.type == 1) {
            questionIDs = es.getQuestionIdsBychapterId(ebookID,
                    section.chapterId);
        }
        if (questionIDs == null || questionIDs.isEmpty()) {
            isExist = false;
        }
        return isExist;
    }

    /**
     * 检测试卷里面是否测试题目
     */
    private boolean isExistQuesitonInPaper(PaperLabel paperLabel) {
        List<String> questionIDs = null;
        // Non-zero paper types leave the list null and return false.
        if (paperLabel.getPaperType() == 0) {
            questionIDs = es.getQuestionIdsByPaperId(paperLabel.paperId);
        }
        return !(questionIDs == null || questionIDs.isEmpty());
    }

    /**
     * 检测试题是否存在于数据库
     */
    private boolean isExistQuestionInDB(String questionId) {
        // Existence is decided solely by whether ExamService returns a Question for the id.
        Question q = es.getQuestion(questionId);
        if (q != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取试题ID 集合
     *
     * @param idType 10是根据章节ID获取 11是根据节ID获取 12是根据试卷ID获取
     * @param id     ID
     * @return 试题ID的集合
     */
    private List<String> getQuestionIDs(int idType, String id) {
        // Types other than the three constants return null, which insertRecordByQuestionID(List)
        // treats as nothing to do.
        List<String> ids = null;
        if (idType == IS_CHAPTERID) {
            ids = es.getQuestionIdsBychapterId(ebookID, id);
        } else if (idType == IS_SECTIONID) {
            ids = es.getQuestionIdsBySectionId(ebookID, id);
        } else if (idType == IS_PAPERID) {
            ids = es.getQuestionIdsByPaperId(id);
        }
        return ids;
    }

    /**
     * 获取试卷ID 集合
     *
     * @param questionIDs 小题ID
     */
    private Set<String> getPaperIDsByQuestionIDs(List<String> questionIDs) {
        // Called only with a non-empty list, as both callers check before calling.
        Set<String> paperIDs = new HashSet<String>();
        for (String questionID : questionIDs) {
            paperIDs.add(getPaperIDbyQuestionID(questionID));
        }
        return paperIDs;
    }

    private String getPaperIDbyQuestionID(String questionID) {
        // Delegates to ExamService, yielding one paper id per question.
        return es.getPaperIdByQuestionId(questionID);
    }

}
