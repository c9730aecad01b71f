/*
 * Reads and writes the exam question bank in a local SQLite database: questions with their
 * options, paper parts, question-to-paper links, parent and child question links, each user's
 * answers, and a favorites table. All queries go through one shared SQLiteDatabase handle, and the
 * data methods fetch it again from the DBHelper singleton when they find it closed. Many lookups
 * limit rows to the user id read from Preference, while the favorites methods take a uid argument
 * and store "0" when it is empty. Writes first try to update the matching row and insert only when
 * no row was changed. Most failures are caught and printed, and the method then returns an empty
 * list, null, "" or false instead of throwing.
 */
package com.obdera.chinaacc.ebook.pad.exam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.PaperPart;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.frame.db.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 考试信息数据库操作
 */
public class ExamService {
    /**
     * Shared handle used by every query below; a closed handle is replaced before use, so callers
     * may close it between calls.
     */
    private SQLiteDatabase db;

    public ExamService(Context context) {
        db = DBHelper.getInstance().getDatabase();
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Swapping the handle changes which database all later calls on this instance read and write.
     */
    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns null when no row matches or when a query throws; when found, its options are
     * attached in sequence order.
     */
    public Question getQuestion(String questionId) {
        String sql = "select questionID,content,answer,analysis,quesTypeID,parentID,quesViewType,limitMinute,score,user_answer from qz_question where questionID = ?";
        String uid = Preference.getInstance().readUID();
        String[] args = new String[]{questionId};
        // The uid filter is added only for a non-empty uid, so with no logged-in user any row with
        // this questionID can match.
        if(!TextUtils.isEmpty(uid)){
            sql += " and uid = ?";
            args = new String[]{questionId, uid};
        }
        Cursor cs = null;
        Question question = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cs = db.rawQuery(sql, args);
            // Only the first matching row is read, so if several users hold the same questionID
            // only one is returned.
            if (cs.moveToNext()) {
                question = new Question();
                question.setId(cs.getString(cs.getColumnIndex("questionID")));
                question.setContent(cs.getString(cs.getColumnIndex("content")));
                question.setAnswer(cs.getString(cs.getColumnIndex("answer")));
                question.setAnalysis(cs.getString(cs.getColumnIndex("analysis")));
                question.setQuesTypeID(cs.getInt(cs.getColumnIndex("quesTypeID")));
                question.setParentID(cs.getString(cs.getColumnIndex("parentID")));
                question.setQuesViewType(cs.getString(cs.getColumnIndex("quesViewType")));
                question.setLimitMinute(cs.getString(cs.getColumnIndex("limitMinute")));
                question.setScore(cs.getFloat(cs.getColumnIndex("score")));
                question.setUserAnswer(cs.getString(cs.getColumnIndex("user_answer")));
            }
            // The cursor is closed here so the variable can be reused for the options query; the
            // finally block closes it again, which has no further effect on a closed cursor.
            cs.close();
            // Options are loaded only for a found question; they are matched by questionId alone,
            // without the uid filter used above.
            if (question != null) {
                sql = "select questionid,quesOption,quesValue from qz_question_option where questionId = ?"
                        + " order by sequence ";
                cs = db.rawQuery(sql, new String[]{questionId});
                List<QuestionOption> options = new ArrayList<QuestionOption>();
                while (cs.moveToNext()) {
                    QuestionOption option = new QuestionOption();
                    option.setQuestionId(cs.getString(0));
                    option.setQuesOption(cs.getString(1));
                    option.setQuesValue(cs.getString(2));
                    options.add(option);
                }
                question.setOptions(options);
                cs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        // After a failure partway through, the returned question may be set but have no options
        // attached.
        return question;
    }

    // 判断父题下是否有子题，有就返回子题ID
    public List<String> isParentQuestion(String questionId) {
        List<String> questionlist = new ArrayList<String>();
        String[] args = new String[]{questionId};
        // Children are matched by parentid only, with no uid filter and no ordering clause.
        String sql = "select questionid from qz_question where parentid=?";
        Cursor cursor;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            // On a query failure the list is returned empty, without the fallback to the parent
            // id.
            return questionlist;
        }
        while (cursor.moveToNext()) {
            questionlist.add(cursor.getString(0));
        }
        cursor.close();
        // 如果没有子集ID，则添加父集ID
        if (questionlist.size() == 0) {
            questionlist.add(questionId);
        }
        return questionlist;
    }

    /**
     * Returns true when at least one favorite row exists for the question and user; an empty uid
     * is looked up as "0", the same value the write methods store.
     */
    public boolean isExistFavorite(String questionId, String uid) {
        boolean isExist = false;
        try {
            String[] args = new String[]{questionId,
                    TextUtils.isEmpty(uid) ? "0" : uid};
            String sql = "select _id from qz_member_fav_ques where questionID = ? and userid = ?";
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            Cursor cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0) {
                isExist = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Upserts a favorite without chapter or section names; on update, columns not put into the
     * values keep their stored contents.
     */
    public boolean writeFavorite(String bookid, String chapterId, String questionId, String uid) {
        try {
            String table = "qz_member_fav_ques";
            // A row matches on question, chapter and user, so the same question favorited from two
            // chapters yields two rows.
            String where = "questionID= ? and chapterID = ? and userid = ?";
            String[] args = new String[]{questionId, chapterId,
                    TextUtils.isEmpty(uid) ? "0" : uid};
            ContentValues value = new ContentValues();
            value.put("bookid", bookid);
            value.put("chapterID", chapterId);
            value.put("questionID", questionId);
            value.put("userid",
                    TextUtils.isEmpty(uid) ? "0" : uid);
            // The fixed-width year-first format makes text order match time order, which the
            // createtime sort in getCollectByUid relies on.
            value.put("createTime", new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss").format(new Date()
                    )
            );
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            // update returns the number of changed rows; zero means no favorite existed yet, so a
            // new one is inserted.
            int can = this.db.update(table, value, where, args);
            if (can <= 0) {
                db.insert(table, null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes the question from the user's favorites in every chapter, since only question and
     * user are matched.
     */
    public void deleteFavorite(String questionId, String uid) {
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            Object[] args = new Object[]{
                    questionId, TextUtils.isEmpty(uid) ? "0" : uid};
            String sql = "delete from qz_member_fav_ques where questionID  = ? and userid = ?";

            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取收藏夹中的题目
    public List<QuestionBean> getCollectByUid(String uid) {
        List<QuestionBean> qOpenBeans = new ArrayList<QuestionBean>();
        String[] args = new String[]{
                TextUtils.isEmpty(uid) ? "0" : uid};
        String sql = "select questionid,chapterid,bookid,chapterName,sectionID,sectionName from qz_member_fav_ques where userid=? order by createtime ";
        Cursor cursor;
        int position = 0;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return qOpenBeans;
        }
        while (cursor.moveToNext()) {
            // Each question is fetched with getQuestion, which filters by the Preference uid
            // rather than the uid passed here.
            Question question = getQuestion(cursor.getString(0));
            if (question != null) {
                QuestionBean bean = new QuestionBean.Builder().question(
                        question, this, uid
                ).position(position).build();
                bean.chapterId = cursor.getString(1);
                bean.uid=uid;
                bean.ebookId = cursor.getString(2);
                bean.chapterName = cursor.getString(3);
                bean.sectionID = cursor.getString(4);
                bean.sectionName = cursor.getString(5);
                qOpenBeans.add(bean);
            }
            // Incremented even for skipped rows so that positions stay tied to the row order.
            position++;
        }
        cursor.close();
        return qOpenBeans;
    }

    // 更新试题选项
    public void updateQuestionOptoion(QuestionOption qOpion) {
        String table = "qz_question_option";
        String where = "questionID= ? and quesValue = ?";
        String[] args = new String[]{qOpion.getQuestionId(),
                qOpion.getQuesValue()};
        ContentValues value = new ContentValues();
        value.put("questionID", qOpion.getQuestionId());
        value.put("quesOption", qOpion.getQuesOption());
        value.put("quesValue", qOpion.getQuesValue());
        value.put("sequence", qOpion.getSequence());
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int can = this.db.update(table, value, where, args);

            if (can <= 0) {
                db.insert(table, null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 更新试题
    public void updateQuestion(Question question) {
        String table = "qz_question";
        String c[] = new String[]{
                String.valueOf(question.getId()), Preference.getInstance().readUID()};
        String where = "questionid= ? and uid = ?";
        ContentValues value = new ContentValues();
        value.put("quesTypeID", question.getQuesTypeID());
        value.put("createTime", question.getCreateTime());
        value.put("limitMinute", question.getLimitMinute());
        value.put("lecture", question.getLecture());
        value.put("status", question.getStatus());
        value.put("questionid", question.getId());
        value.put("answer", question.getAnswer());
        value.put("score", question.getScore());
        value.put("splitScore", question.getSplitScore());
        value.put("creator", question.getCreator());
        value.put("content", question.getContent());
        value.put("modifyStatus", question.getModifyStatus());
        value.put("parentID", question.getParentID());
        value.put("quesViewType", question.getQuesViewType());
        value.put("optNum", question.getOptNum());
        value.put("paperid", question.getPaperId());
        value.put("chapterid", question.getChapterid());
        value.put("ebookid", question.getEbookid());
        value.put("analysis", question.getAnalysis());
        value.put("sequence", question.getSequence());
        value.put("sectionID", question.getSectionID());
        value.put("user_answer", question.getUserAnswer());
        value.put("uid", question.getUid());

        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            // With no matching row the question is inserted with every column set above.
            int can = this.db.update(table, value, where, c);

            if (can <= 0) {
                db.insert(table, null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据试卷ID提取QuestionIDs
    public ArrayList<String> getQuestionIdsByPaperId(String paperId) {
        ArrayList<String> questionids = new ArrayList<String>();
        String[] args = new String[]{paperId,
                Preference.getInstance().readUID()};
        String sql = "select questionid from qz_question where paperid = ? and uid = ? order by quesViewType";
        Cursor cursor;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return questionids;
        }
        while (cursor.moveToNext()) {
            questionids.add(cursor.getString(0));
        }
        cursor.close();
        return questionids;
    }

    // 根据教材ID和章节ID提取QuestionIDs
    public ArrayList<String> getQuestionIdsByBookId(String ebookId, String chapterId) {
        ArrayList<String> questionids = new ArrayList<String>();
        String[] args = new String[]{ebookId, chapterId,
                Preference.getInstance().readUID()};
        String sql = "select questionid from qz_question where ebookid = ? and chapterid = ? and uid = ? order by quesViewType ";
        db.rawQuery(sql, args);
        Cursor cursor;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return questionids;
        }
        while (cursor.moveToNext()) {
            questionids.add(cursor.getString(0));
        }
        cursor.close();
        return questionids;
    }

    // 根据SectionId获取questionids
    public ArrayList<String> getQuestionIdsBySectionId(String ebookId, String sectionId) {
        ArrayList<String> questionids = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            questionids = new ArrayList<String>();
            String[] args = new String[]{
                    ebookId, TextUtils.isEmpty(sectionId) ? "" : sectionId, Preference.getInstance().readUID()};
            String sql = "select questionid from qz_question where  ebookid= ? and sectionid= ? and uid = ? order by quesviewtype";
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                questionids.add(cursor.getString(0));
            }
            cursor.close();
            return questionids;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionids;
    }

    // 根据章节Id获取questionid
    public ArrayList<String> getQuestionIdsBychapterId(String ebookId, String chapterId) {
        ArrayList<String> questionids = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            questionids = new ArrayList<String>();
            String[] args = new String[]{ebookId, chapterId
                    , Preference.getInstance().readUID()};
            String sql = "select questionid from qz_question where ebookid= ? and chapterid = ? and uid = ? order by quesviewtype";
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                questionids.add(cursor.getString(0));
            }
            cursor.close();
            return questionids;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionids;
    }

    // 根据试卷ID提取所有试题类
    public List<PaperPart> getPaperPartIdByPaperId(String paperId) {
        List<PaperPart> paperParts = new ArrayList<PaperPart>();
        String[] args = new String[]{paperId,
                Preference.getInstance().readUID()};
        String sql = "select partid,partname from qz_paper_part where paperid = ? and uid = ? order by sequence";
        db.rawQuery(sql, args);
        Cursor cursor;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        while (cursor.moveToNext()) {
            PaperPart paperPart = new PaperPart();
            paperPart.setPartId(cursor.getString(0));
            paperPart.setPartName(cursor.getString(1));
            paperPart.setPaperId(paperId);
            paperParts.add(paperPart);
        }
        cursor.close();
        return paperParts;
    }

    // 根据试卷ID和类ID提取QuestionIDs
    public List<String> getQuestionIdsByPartId(String paperId, String partId) {
        List<String> questionids = new ArrayList<String>();
        // A null or empty partId is matched as "", so parts stored with an empty partId are found
        // for a null argument.
        String[] args = new String[]{paperId, checkNull(partId),
                Preference.getInstance().readUID()};
        String sql = "select questionid from qz_paper_question where paperid = ? and partId = ? and uid = ? order by sequence";
        Cursor cursor;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return questionids;
        }
        while (cursor.moveToNext()) {
            questionids.add(cursor.getString(0));
        }
        cursor.close();
        return questionids;
    }

    // 插入试卷类
    public void insertPaperPart(String paperId, String partId, String partName, String sequence) {
        String table = "QZ_PAPER_PART";
        String where = "paperId = ? and partId = ? and uid = ?";
        String[] args = new String[]{paperId, checkNull(partId),
                Preference.getInstance().readUID()};
        ContentValues values = new ContentValues();
        values.put("paperID", paperId);
        values.put("partName", partName);
        values.put("sequence", sequence);
        values.put("partId", partId);
        values.put("uid", Preference.getInstance().readUID());
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int can = this.db.update(table, values, where, args);
            if (can <= 0) {
                db.insert(table, null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 插入题 - 试卷表
    public void insertPaperQuestion(String questionId, String paperId, String partId) {
        String table = "qz_paper_question";
        String where = "questionID= ? and paperId=? and partID=? and uid = ?";
        String[] args = new String[]{questionId, paperId, partId,
                Preference.getInstance().readUID()};
        ContentValues value = new ContentValues();
        value.put("questionID", questionId);
        value.put("paperID", paperId);
        value.put("partID", partId);
        value.put("uid", Preference.getInstance().readUID());
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int can = this.db.update(table, value, where, args);
            if (can <= 0) {
                db.insert(table, null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检查partid是否为空字符串
    private String checkNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    // 根据子题获取父ID
    public List<String> getParentIdsByChildIds(List<String> questionIds) {
        List<String> parentIds = new ArrayList<String>();
        String table = "QZ_QUESTION";
        String[] columns = new String[]{"parentID"};
        // The parentID <> 0 test skips questions that have no parent.
        String selection = "questionID = ? and parentID <> 0";
        String[] selectionArgs = new String[1];
        Cursor cursor;
        // Nothing in this method is wrapped in try, so a query failure reaches the caller.
        if (!db.isOpen()) {
            db = DBHelper.getInstance().getDatabase();
        }
        for (String questionID : questionIds) {
            selectionArgs[0] = questionID;
            cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                String parentID = cursor.getString(0);
                // The contains check keeps each parent once when several children share it.
                if (!parentIds.contains(parentID)) {
                    parentIds.add(parentID);
                }
            }
            cursor.close();
        }
        return parentIds;
    }

    // 根据父ID获取子题ID
    public List<String> getChildIdsByParentIds(List<String> parentIds) {
        List<String> childIds = new ArrayList<String>();
        String table = "QZ_QUESTION";
        String[] columns = new String[]{"questionID"};
        String selection = "parentID = ? and uid = ?";
        String[] selectionArgs = new String[2];
        // The uid slot is filled once and only the parent slot changes on each pass of the loop.
        selectionArgs[1] = Preference.getInstance().readUID();
        Cursor cursor;
        if (!db.isOpen()) {
            db = DBHelper.getInstance().getDatabase();
        }
        for (String questionID : parentIds) {
            selectionArgs[0] = questionID;
            cursor = db.query(table, columns, selection, selectionArgs, null, null, "sequence");
            while (cursor.moveToNext()) {
                childIds.add(cursor.getString(0));
            }
            cursor.close();
        }
        return childIds;
    }

    // 通过子题id，获取父题id
    public String getParentIdByChildId(String questionId) {
        String table = "QZ_QUESTION";
        String[] columns = new String[]{"parentID"};
        String selection = "questionID = ?";
        String[] selectionArgs = new String[]{questionId};
        Cursor cursor;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        String parentId = "";
        if (cursor.moveToNext()) {
            parentId = cursor.getString(0);
        }
        return parentId;
    }

    // 通过questionId获取paperId
    public String getPaperIdByQuestionId(String questionId) {
        if (db == null || !db.isOpen()) {
            db = DBHelper.getInstance().getDatabase();
        }
        String paperId = null;
        try {
            String table = "QZ_PAPER_QUESTION";
            String[] columns = new String[]{"paperID"};
            String selection = "questionID = ?";
            String[] selectionArgs = new String[]{questionId};
            Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
            // Every row is read and the last one wins, so a question linked to several papers gets
            // the paperID of the last row returned.
            while (cursor.moveToNext()) {
                paperId = cursor.getString(0);
            }
            cursor.close();
            return paperId;
        } catch (Exception e) {
            e.printStackTrace();
            return paperId;
        }
    }

    // 添加收藏题目
    public boolean writeFavorite(String bookId, String chapterId, String chapterName, String sectinID, String sectionName,
                                 String questionId, String uid) {
        try {
            String table = "qz_member_fav_ques";
            String where = "questionID= ? and chapterID = ? and userid = ?";
            String[] args = new String[]{questionId, chapterId, TextUtils.isEmpty(uid) ? "0" : uid};
            ContentValues value = new ContentValues();
            value.put("bookid", bookId);
            value.put("chapterID", chapterId);
            value.put("questionID", questionId);
            value.put("userid", TextUtils.isEmpty(uid) ? "0" : uid);
            value.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            value.put("chapterName", chapterName);
            value.put("sectionID", sectinID);
            value.put("sectionName", sectionName);

            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int can = this.db.update(table, value, where, args);
            if (can <= 0) {
                db.insert(table, null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 更新userAnswer信息
    public void updateUserAnswer(String questionID, String answer){
        if(db == null || !db.isOpen()){
            db = DBHelper.getInstance().getDatabase();
        }
        try {
            String sql = "update qz_question set user_answer = ? where questionID = ? and uid = ?";
            Object[] args = new Object[]{answer, questionID, Preference.getInstance().readUID()};
            db.execSQL(sql, args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 根据paperId获取questionIDs
    public List<String> getQuestionIDsByPaperId(String paperId, String uid){
        List<String> ids = new ArrayList<String>();
        if(db == null || !db.isOpen()){
           db = DBHelper.getInstance().getDatabase();
        }
        try {
            String table = "qz_question";
            String [] columns = new String[]{"questionID"};
            String selection = "paperid = ? and uid = ?";
            // A null paperId or uid here throws when bound; the exception is caught and an empty
            // list is returned.
            String [] selectionArgs = {paperId, uid};
            Cursor cursor = db.query(table,columns,selection,selectionArgs,null,null,null);
            while (cursor.moveToNext()){
                ids.add(cursor.getString(0));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ids;
    }
}
