/*
 * Stores and reads one reader's data for each book in a local SQLite database. This covers marks
 * on the text in user_action_record, note and question rows linked to those marks by oid,
 * bookmarks, the last reading position and cached section widths. Most methods first replace the
 * held handle with the DBHelper singleton's database when isOpen() reports it closed, then run
 * parameterised SQL and map rows into ReadAction, Sign, Bookmark, Faq or plain maps. A mark's
 * position is stored as json_text in the form "startLabel:startOffset;endLabel:endOffset", and
 * several readers split it back into separate fields. List readers for the side panels insert
 * header entries whenever the chapter changes, so they depend on the sort order of their queries.
 * Most failures are caught and logged or dropped, so callers see empty, null or partial results
 * instead of exceptions.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own handle and NoteHelper. Replacing db in one instance does not affect
 * another instance.
 */
public class ReadDBHelper {
    /**
     * This is the handle every query here uses. Methods swap it for a fresh one from DBHelper when
     * isOpen() is false, so it can change between calls.
     */
    private SQLiteDatabase db;
    /**
     * This helper receives the handle that db held at construction. It is not rebuilt when db is
     * later replaced.
     */
    private NoteHelper noteHelper;

    /**
     * Takes the shared database from the DBHelper singleton and passes the same handle to the
     * NoteHelper, so both start on one connection.
     */
    public ReadDBHelper() {
        db = DBHelper.getInstance().getDatabase();
        noteHelper = new NoteHelper(db);
    }

    /**
     * Description: 删除所有用户的Faq数据
     * Other: null
     */
    public void DeleteFaqAll() {
        // Removes type 8 rows for every user and book. This method does not check isOpen() and
        // does not catch errors, so a failing execSQL throws to the caller.
        String sql = "delete  from user_action_record where type=8";
        db.execSQL(sql);
    }

    /**
     * Description: 插入行为
     * @param readAction
     * Other: null
     */
    public void insertReadAction(ReadAction readAction) {
        // A null action is ignored. Deleting the replaced records, repointing their notes or
        // questions, and inserting the new record all run in one transaction. They commit
        // together, or roll back together if anything throws before setTransactionSuccessful. The
        // outer catch then only logs.
        try {
            if (readAction != null) {
                if (!db.isOpen()) {
                    db = DBHelper.getInstance().getDatabase();
                }
                db.beginTransaction();
                try {
                // deleteOid lists the oids of earlier marks that this action replaces, separated
                // by ';'. Example: deleteOid "a1;a2", type 4, oid "n9" deletes records a1 and a2,
                // moves every user_note row with oid a1 or a2 to n9, then inserts record n9. The
                // old notes end up attached to the new mark.
                if (StringUtil.isNotNull(readAction.deleteOid)) {
                    String oids[] = readAction.deleteOid.split(";");
                    for (String oid : oids) {
                        // Type 0 deletes only from user_action_record. deleteSignByOid swallows
                        // its own errors, so a failed delete does not abort this transaction.
                        deleteSignByOid(oid, 0);
                        // For type 11, the user_faq rows of each replaced mark are pointed at the
                        // new oid. Errors are dropped without logging so the insert still runs.
                        if (readAction.type == 11) { // 提问
                            try {
                                String args[] = new String[] {readAction.oid,
                                        oid};
                                String sql = "UPDATE user_faq SET oid = ? where oid = ?";
                                db.execSQL(sql, args);
                            } catch (Exception e) {
                            }
                        } else if (readAction.type == 4) { // 笔记
                            try {
                                String args[] = new String[] {readAction.oid,
                                        oid};
                                String sql = "UPDATE user_note SET oid = ? where oid = ?";
                                db.execSQL(sql, args);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Columns do not all match field names: pid receives startLabel, page_index
                // receives htmlIndex and content receives signContent. The seventeen values in obj
                // must stay in the same order as this column list.
                String sql = "insert into user_action_record (pid,oid,sid,chapter_name,chapter_id,date,user_id,book_id,page_index,position,json_text,type,content,noteContent,piece_id,piece_name,section_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                Object[] obj = new Object[] {readAction.startLabel,
                        readAction.oid, readAction.sid,
                        readAction.chapter_name, readAction.chapter_id,
                        readAction.date, readAction.user_id, readAction.book_id,
                        readAction.htmlIndex, readAction.position,
                        readAction.jsonText, readAction.type,
                        readAction.signContent, readAction.noteContent,
                        readAction.piece_id, readAction.piece_name,
                        readAction.section_id};
                db.execSQL(sql, obj);
                // Marks the transaction for commit. Without this call, endTransaction below rolls
                // back every step above.
                db.setTransactionSuccessful();
                } finally {
                    // Runs even when an exception escapes, so the database never stays inside an
                    // open transaction after this method.
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 查询
     * @param uid
     * @param pageIndex
     * @param bookId
     * @param type
     * @return List<ReadAction>
     * Other: null
     */
    public List<ReadAction> selectReadAction(String uid, int pageIndex,
            String bookId, String type) {
        // Returns an empty list when nothing matches or the query fails.
        List<ReadAction> list = new ArrayList<ReadAction>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            // pageIndex is bound as text, so 3 is passed as "3".
            String args[] = new String[] {uid, pageIndex + "", bookId, type};
            // Only oid and json_text are selected, so the returned actions have position fields
            // but no book, chapter or section data.
            String sql = "select oid , json_text from user_action_record where user_id = ? and page_index = ? and book_id = ? and type = ? order by json_text";

            cursor = db.rawQuery(sql, args);
            // The getCount check together with moveToFirst skips the loop when the result is
            // empty.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ReadAction readAction = new ReadAction();
                    readAction.oid = cursor.getString(0);
                    readAction.jsonText = cursor.getString(1);

                    // json_text must have two parts separated by ';', each shaped "label:offset".
                    // Example: "p12:5;p14:30" gives startLabel p12, startOffSet 5, endLabel p14,
                    // endOffSet 30. A part without ':' or with a non-numeric offset throws. The
                    // catch logs it, and the list keeps only the rows read before that one.
                    String[] token = readAction.jsonText.split(";");
                    String[] tokenStart = token[0].split(":");
                    String[] tokenEnd = token[1].split(":");

                    readAction.startLabel = tokenStart[0];
                    readAction.startOffSet = Integer.parseInt(tokenStart[1]);

                    readAction.endLabel = tokenEnd[0];
                    readAction.endOffSet = Integer.parseInt(tokenEnd[1]);
                    list.add(readAction);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally frees the cursor on both the normal path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 查询
     * @param uid
     * @param pageIndex
     * @param bookId
     * @param type
     * @return List<Note>
     * Other: null
     */
    public List<Note> selectNotes(String uid, int pageIndex, String bookId,
            String type) {
        List<Note> list = new ArrayList<Note>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String args[] = new String[] {uid, pageIndex + "", bookId, type};
            String sql = "select oid , json_text from user_action_record where user_id = ? and page_index = ? and book_id = ? and type = ? order by json_text";

            cursor = db.rawQuery(sql, args);
            if (cursor == null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 查询
     * @param uid
     * @param section_id
     * @param bookId
     * @param type
     * @return List<ReadAction>
     * Other: null
     */
    public List<ReadAction> selectReadActionForHtmlBySection_id(String uid,
            int section_id, String bookId, String type) {
        // Uses the same filter as selectReadActionForHtml, but matches section_id instead of
        // page_index. Columns are looked up by name because the query selects every column.
        List<ReadAction> list = new ArrayList<ReadAction>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            // section_id is bound as text, just as page numbers are in the other readers.
            String args[] = new String[] {uid, section_id + "", bookId, type};
            String sql = "select * from user_action_record where user_id = ? and section_id = ? and book_id = ? and type = ? order by json_text";
            cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ReadAction readAction = new ReadAction();
                    readAction.book_id = cursor.getString(cursor
                            .getColumnIndex("book_id"));
                    readAction.chapter_id = cursor.getString(cursor
                            .getColumnIndex("chapter_id"));
                    // page_index is read as an int into htmlIndex, the same field insertReadAction
                    // writes to that column.
                    readAction.htmlIndex = cursor.getInt(cursor
                            .getColumnIndex("page_index"));

                    readAction.oid = cursor.getString(cursor
                            .getColumnIndex("oid"));

                    readAction.jsonText = cursor.getString(cursor
                            .getColumnIndex("json_text"));

                    // Uses the same 'label:offset;label:offset' split as selectReadAction. A
                    // malformed value ends the loop through the catch, and the rows collected so
                    // far are returned.
                    String[] token = readAction.jsonText.split(";");
                    String[] tokenStart = token[0].split(":");
                    String[] tokenEnd = token[1].split(":");

                    readAction.startLabel = tokenStart[0];
                    readAction.startOffSet = Integer.parseInt(tokenStart[1]);

                    readAction.endLabel = tokenEnd[0];
                    readAction.endOffSet = Integer.parseInt(tokenEnd[1]);
                    readAction.section_id = cursor.getString(cursor
                            .getColumnIndex("section_id"));
                    list.add(readAction);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 查询
     * @param uid
     * @param pageIndex
     * @param bookId
     * @param type
     * @return List<ReadAction>
     * Other: null
     */
    public List<ReadAction> selectReadActionForHtml(String uid, int pageIndex,
            String bookId, String type) {
        // Works like selectReadAction but also fills book, chapter, page and section fields from
        // the row.
        List<ReadAction> list = new ArrayList<ReadAction>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String[] args = {uid, pageIndex + "", bookId, type};
            String sql = "select * from user_action_record where user_id = ? and page_index = ? and book_id = ? and type = ? order by json_text";
            cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ReadAction readAction = new ReadAction();
                    readAction.book_id = cursor.getString(cursor
                            .getColumnIndex("book_id"));
                    readAction.chapter_id = cursor.getString(cursor
                            .getColumnIndex("chapter_id"));
                    readAction.htmlIndex = cursor.getInt(cursor
                            .getColumnIndex("page_index"));

                    readAction.oid = cursor.getString(cursor
                            .getColumnIndex("oid"));

                    readAction.jsonText = cursor.getString(cursor
                            .getColumnIndex("json_text"));

                    // The split is the same as in the section-based reader. Example: "p3:0;p3:12"
                    // gives a range inside one label, from offset 0 to offset 12.
                    String[] token = readAction.jsonText.split(";");
                    String[] tokenStart = token[0].split(":");
                    String[] tokenEnd = token[1].split(":");

                    readAction.startLabel = tokenStart[0];
                    readAction.startOffSet = Integer.parseInt(tokenStart[1]);

                    readAction.endLabel = tokenEnd[0];
                    readAction.endOffSet = Integer.parseInt(tokenEnd[1]);
                    readAction.section_id = cursor.getString(cursor
                            .getColumnIndex("section_id"));
                    list.add(readAction);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据oid查询笔记
     * @param oid
     * @return
     */
    public ArrayList<Note> selectNoteByOid(String oid) {
        // An oid rejected by StringUtil.isNotNull returns null, not an empty list. Otherwise the
        // lookup goes to noteHelper. deleteNoteByNoteid treats the result as possibly null or
        // empty.
        if (!StringUtil.isNotNull(oid)) {
            return null;
        }
        return noteHelper.selectNodesByOid(oid);
    }

    /**
     * Description: 根据笔记id查询笔记内容
     * @param noteid
     * @return String
     * Other: null
     */
    public String selectnoteContentByNoteid(String noteid) {
        // Despite the parameter name, the value is matched against the oid column of
        // user_action_record, not against a note id in user_note.
        if (!StringUtil.isNotNull(noteid)) {
            return null;
        }
        String noteContent = null;
        String args[] = new String[] {noteid};
        String sql = "select noteContent from user_action_record where oid = ?";
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            // If the query itself throws, null is returned and no cursor is opened.
            return noteContent;
        }
        // Only the first matching row is read. The result is null when no row matches or its
        // noteContent is NULL.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            noteContent = cursor.getString(0);
        }
        cursor.close();
        return noteContent;
    }

    /**
     * Description: 根据笔记id查询笔记内容
     * @param noteid
     * @return String
     * Other: null
     */
    public String selectnoteContentByOid(String noteid) {
        // Runs the same query as selectnoteContentByNoteid. It matches the value against
        // user_action_record.oid and returns the first row's noteContent, or null.
        if (!StringUtil.isNotNull(noteid)) {
            return null;
        }
        String noteContent = null;
        String args[] = new String[] {noteid};
        String sql = "select noteContent from user_action_record where oid = ?";
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return noteContent;
        }
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            noteContent = cursor.getString(0);
        }
        cursor.close();
        return noteContent;
    }

    /**
     * Description: 根据oid删除记录
     * @param oid
     * @param type 0 行为记录，1 笔记，2 提问
     * Other: null
     */
    public void deleteSignByOid(String oid, int type) {
        // Nothing is deleted for an oid that StringUtil.isNotNull rejects.
        if (!StringUtil.isNotNull(oid)) {
            return;
        }
        String args[] = new String[] {oid};
        String sql = "delete from user_action_record where oid = ?";
        // This reopen is outside the try, so a failure in getDatabase reaches the caller. Failures
        // of the delete itself do not.
        if (!db.isOpen()) {
            db = DBHelper.getInstance().getDatabase();
        }
        try {
            // type picks the table: 0 is user_action_record, 1 is user_note, 2 is user_faq. Any
            // other value deletes nothing. All three delete by oid, so every row with that oid in
            // the chosen table is removed.
            if (type == 0) {
                db.execSQL(sql, args);
            } else if (type == 1) {
                sql = "delete from user_note where oid = ?";
                db.execSQL(sql, args);
            } else if (type == 2) {
                sql = "delete from user_faq where oid = ?";
                db.execSQL(sql, args);
            }
        } catch (Exception e) {

        }
    }

    // 根据oid删除 user_faq
    public void deleteFaqByOid(String oid) {
        // Deletes the same rows as deleteSignByOid(oid, 2), but logs errors instead of dropping
        // them.
        if (!StringUtil.isNotNull(oid)) {
            return;
        }
        String args[] = new String[] {oid};
        String sql = "delete from user_faq where oid = ?";
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 删除笔记
     * @param note_id
     * @param oid
     * @param showType
     * Other: null
     */
    public void deleteNoteByNoteid(String note_id, String oid, int showType) {
        // Removes one note by note_id, then decides whether the mark the note belongs to in
        // user_action_record goes too.
        if (!StringUtil.isNotNull(note_id) || note_id.equalsIgnoreCase("")) {
            return;
        }
        String args[] = new String[] {note_id};
        String sql = "delete from user_note where note_id = ?";
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            db.execSQL(sql, args);
        } catch (Exception e) {
            // A failed note delete is only logged. The mark handling below still runs.
            e.printStackTrace();
        }
        // showType 0 removes the mark directly. Any other value removes the mark only when no note
        // with that oid remains. Example: oid m1 has notes n1 and n2. Deleting n1 with showType 1
        // leaves n2, so m1 stays. Deleting n2 afterwards finds no notes and removes m1.
        if (showType == 0) {
            deleteSignByOid(oid, 0);
        } else {
            ArrayList<Note> temp = selectNoteByOid(oid);
            if (showType == 0 || temp == null || temp != null
                    && temp.size() == 0) {
                deleteSignByOid(oid, 0);
            }
        }
    }

    // 根据oid查询开始标签。偏移。结束标签和偏移
    public String selectStartAndEndByOid(String oid) {
        // Returns the raw, unsplit json_text of the first row with that oid, such as
        // "p12:5;p14:30". Returns null when the oid is rejected, no row matches or the query
        // fails.
        if (!StringUtil.isNotNull(oid)) {
            return null;
        }
        String json = null;
        String args[] = new String[] {oid};
        String sql = "select json_text from user_action_record where oid = ?";
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return json;
        }
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            json = cursor.getString(0);
        }
        cursor.close();
        return json;
    }

    /**
     * Description: 通过oid去查
     * @param uid
     * @param oid
     * @return ReadAction
     * Other: null
     */
    public ReadAction selectReadActionByOid(String uid, String oid) {
        if (!StringUtil.isNotNull(oid)) {
            return null;
        }
        ReadAction readAction = null;
        String args[] = new String[] {uid, oid};
        // Both user_id and oid must match, so a row for another user with the same oid is not
        // returned.
        String sql = "select * from user_action_record where user_id = ? and oid = ?";
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return readAction;
        }
        // Only the first matching row is mapped, and null is returned when there is none. The
        // result's oid field is left unset. pid, piece and section fields are filled here, unlike
        // in the list readers.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            readAction = new ReadAction();
            readAction.book_id = cursor.getString(cursor
                    .getColumnIndex("book_id"));
            readAction.htmlIndex = cursor.getInt(cursor
                    .getColumnIndex("page_index"));
            readAction.chapter_id = cursor.getString(cursor
                    .getColumnIndex("chapter_id"));
            readAction.jsonText = cursor.getString(cursor
                    .getColumnIndex("json_text"));
            readAction.pid = cursor.getString(cursor
                    .getColumnIndex("pid"));
            // Offsets use the same 'label:offset;label:offset' split as the list readers. This
            // parse runs outside the try block of the query.
            String[] token = readAction.jsonText.split(";");
            String[] tokenStart = token[0].split(":");
            String[] tokenEnd = token[1].split(":");

            readAction.startLabel = tokenStart[0];
            readAction.startOffSet = Integer.parseInt(tokenStart[1]);

            readAction.endLabel = tokenEnd[0];
            readAction.endOffSet = Integer.parseInt(tokenEnd[1]);
            readAction.section_id = cursor.getString(cursor
                    .getColumnIndex("section_id"));
            readAction.piece_id = cursor.getString(cursor
                    .getColumnIndex("piece_id"));
            readAction.piece_name = cursor.getString(cursor
                    .getColumnIndex("piece_name"));
        }
        cursor.close();
        return readAction;
    }

    /**
     * Description: 根据笔记id更新笔记内容
     * @param note_id
     * @param content
     * Other: null
     */
    public void updateNoteContent(String note_id, String content) {
        // Skips the update when note_id or content fails StringUtil.isNotNull, so this method
        // cannot set a note's text to empty. It does not check isOpen() first. A failure is only
        // logged.
        try {
            if (!StringUtil.isNotNull(note_id) || !StringUtil.isNotNull(content)) {
                return;
            }
            String[] args = {content, note_id};
            String sql = "UPDATE user_note SET note_content = ? where note_id = ?";
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 笔记部分接口
     * @param uid
     * @param chapterId
     * @param bookId
     * @return List<Sign>
     * Other: null
     */
    public List<Sign> selectNoteInCruChapter(String uid, String chapterId,
            String bookId) {
        // Builds the list for one chapter's notes: a header entry first, then one Sign per note
        // row.
        List<Sign> list = new ArrayList<Sign>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            // Records the chapter of the last header. Every row here has the requested chapterId,
            // so only one header is added, before the first row.
            String preChapterId = "";
            // When bookId fails StringUtil.isNotNull, no query runs and the list stays empty.
            if (StringUtil.isNotNull(bookId)) {
                // "4" selects the mark type whose deleteOid handling moves user_note rows.
                String[] args = {uid, bookId, chapterId, "4"};
                // The query starts from user_note and joins the mark by oid. The WHERE conditions
                // on user_action_record columns drop notes without a matching mark. A mark with
                // several notes gives one row per note. Rows are sorted by page, then newest date
                // first within each page.
                String sql = "select user_action_record.json_text, user_action_record.chapter_name, user_action_record.page_index, user_note.note_content,user_action_record.date ,user_action_record.oid,user_action_record.content,user_note.note_id from user_note left join user_action_record on user_action_record.oid=user_note.oid where user_action_record.user_id = ? and user_action_record.book_id = ? and user_action_record.chapter_id = ? and user_action_record.type = ?  order by user_action_record.page_index , user_action_record.date desc";
                cursor = db.rawQuery(sql, args);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        if (!StringUtil.isNotNull(preChapterId)
                                || !preChapterId.equals(chapterId)) {
                            preChapterId = chapterId;
                            // The header gets only chapter id and name, with forShowChapter set.
                            // That flag is the only thing that tells it apart from the note
                            // entries that follow.
                            Sign signHeader = new Sign();
                            signHeader.chapterId = chapterId;
                            signHeader.chapterName = cursor.getString(1);
                            signHeader.forShowChapter = true;
                            list.add(signHeader);
                        }
                        // Column indexes follow the select list: 0 json_text, 1 chapter_name, 2
                        // page_index, 3 note_content, 4 date, 5 oid, 6 content, 7 note_id.
                        // Changing the select list means changing these numbers.
                        Sign sign = new Sign();
                        sign.chapterId = chapterId;
                        sign.chapterName = cursor.getString(1);
                        sign.jsonText = cursor.getString(0);
                        sign.date = cursor.getString(4);
                        sign.noteContent = cursor.getString(3);
                        sign.html_index = cursor.getString(2);
                        sign.oid = cursor.getString(5);
                        sign.type = 4;
                        sign.content = cursor.getString(6);
                        // id holds note_id, so one mark with two notes gives two entries with the
                        // same oid but different ids.
                        sign.id = cursor.getString(7);
                        list.add(sign);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            // Errors are swallowed without logging, and the caller gets the entries built before
            // the failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 笔记部分接口
     * @param uid
     * @param bookId
     * @return List<Sign>
     * Other: null
     */
    public List<Sign> selectNoteInBook(String uid, String bookId) {
        // Book-wide form of selectNoteInCruChapter. The chapter comes from each row, so the list
        // can contain several header entries.
        List<Sign> list = new ArrayList<Sign>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String preChapterId = "";
            if (StringUtil.isNotNull(bookId)) {
                String[] args = {uid, bookId, "4"};
                String sql = "select user_action_record.json_text, user_action_record.chapter_name, user_action_record.page_index, user_note.note_content,user_action_record.date ,user_action_record.chapter_id,user_action_record.oid,user_action_record.content,user_note.note_id from user_note left join user_action_record on user_action_record.oid=user_note.oid where user_action_record.user_id = ? and user_action_record.book_id = ?  and user_action_record.type = ?  order by user_action_record.page_index , user_action_record.date desc";
                cursor = db.rawQuery(sql, args);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // A header is added whenever chapter_id differs from the previous row.
                        // Example: rows in chapters A, A, B give [header A, a1, a2, header B, b1].
                        // Sorting is by page_index, not by chapter, so a chapter whose rows are
                        // not contiguous in page order gets another header where it resumes.
                        if (!StringUtil.isNotNull(preChapterId)
                                || !preChapterId.equals(cursor.getString(5))) {
                            preChapterId = cursor.getString(5);
                            Sign signHeader = new Sign();
                            signHeader.chapterId = cursor.getString(5);
                            signHeader.chapterName = cursor.getString(1);
                            signHeader.forShowChapter = true;
                            list.add(signHeader);
                        }
                        // Indexes follow this select list: 0 json_text, 1 chapter_name, 2
                        // page_index, 3 note_content, 4 date, 5 chapter_id, 6 oid, 7 content, 8
                        // note_id.
                        Sign sign = new Sign();
                        sign.chapterId = cursor.getString(5);
                        sign.chapterName = cursor.getString(1);
                        sign.jsonText = cursor.getString(0);
                        sign.date = cursor.getString(4);
                        sign.noteContent = cursor.getString(3);
                        sign.html_index = cursor.getString(2);
                        sign.oid = cursor.getString(6);
                        sign.type = 4;
                        sign.content = cursor.getString(7);
                        sign.id = cursor.getString(8);
                        list.add(sign);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 下划线部分接口
     * @param uid
     * @param chapterId
     * @param bookId
     * @return List<Sign>
     * Other: null
     */
    public List<Sign> selectSignInCruChapter(String uid, String chapterId,
            String bookId) {
        // Returns type 2 and type 3 marks of one chapter in one list, and each entry keeps the
        // type stored in its row. Unlike the note, wavy-line and highlight readers, this method
        // adds no header entries.
        List<Sign> list = new ArrayList<Sign>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            if (StringUtil.isNotNull(bookId)) {
                // The two type values fill the "(type = ? or type = ?)" placeholders in order.
                String args[] = new String[] {uid, bookId, chapterId, "2", "3"};
                String sql = "select json_text, chapter_name, page_index, content,date ,oid ,type from user_action_record where user_id = ? and book_id = ? and chapter_id = ? and (type = ? or type = ?) order by page_index , date desc";
                cursor = db.rawQuery(sql, args);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Sign sign = new Sign();
                        sign.chapterId = chapterId;
                        sign.chapterName = cursor.getString(1);
                        sign.jsonText = cursor.getString(0);
                        sign.date = cursor.getString(4);
                        sign.content = cursor.getString(3);
                        // splitContent runs only after content is assigned. Calling it earlier
                        // would run it before the row's content is on the Sign.
                        sign.splitContent();
                        sign.html_index = cursor.getString(2);
                        sign.oid = cursor.getString(5);
                        // type comes from column 6, so the caller can tell the two kinds of mark
                        // apart inside the mixed list.
                        sign.type = cursor.getInt(6);
                        list.add(sign);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 下划线部分接口
     * @param uid
     * @param bookId
     * @return List<Sign>
     * Other: null
     */
    public List<Sign> selectSignInBook(String uid, String bookId) {
        // Book-wide form of selectSignInCruChapter. The chapter comes from column 5 of each row,
        // and again no headers are added.
        List<Sign> list = new ArrayList<Sign>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            if (StringUtil.isNotNull(bookId)) {
                String args[] = new String[] {uid, bookId, "2", "3"};
                String sql = "select json_text, chapter_name, page_index, content,date ,chapter_id ,oid ,type from user_action_record where user_id = ? and book_id = ? and (type = ? or type = ?) order by page_index , date desc";
                cursor = db.rawQuery(sql, args);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Sign sign = new Sign();
                        // Indexes follow this select list: 0 json_text, 1 chapter_name, 2
                        // page_index, 3 content, 4 date, 5 chapter_id, 6 oid, 7 type.
                        sign.chapterId = cursor.getString(5);
                        sign.chapterName = cursor.getString(1);
                        sign.jsonText = cursor.getString(0);
                        sign.date = cursor.getString(4);
                        sign.content = cursor.getString(3);
                        sign.splitContent();
                        sign.html_index = cursor.getString(2);
                        sign.oid = cursor.getString(6);
                        sign.type = cursor.getInt(7);
                        list.add(sign);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 波浪线部分接口
     * @param uid
     * @param bookId
     * @return List<Sign>
     * Other: null
     */
    public List<Sign> selectWavyLineInBook(String uid, String bookId) {
        // Returns type 2 marks of a whole book grouped under chapter headers, using the same
        // grouping rule as selectNoteInBook.
        List<Sign> list = new ArrayList<Sign>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String preChapterId = "";
            if (StringUtil.isNotNull(bookId)) {
                String[] args = {uid, bookId, "2"};
                String sql = "select json_text, chapter_name, page_index, content,date ,chapter_id ,oid ,type from user_action_record where user_id = ? and book_id = ? and type = ? order by page_index , date desc";
                cursor = db.rawQuery(sql, args);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // A new header starts whenever column 5, chapter_id, changes from the
                        // previous row.
                        if (!StringUtil.isNotNull(preChapterId)
                                || !preChapterId.equals(cursor.getString(5))) {
                            preChapterId = cursor.getString(5);
                            Sign signHeader = new Sign();
                            signHeader.chapterId = cursor.getString(5);
                            signHeader.chapterName = cursor.getString(1);
                            signHeader.forShowChapter = true;
                            list.add(signHeader);
                        }
                        Sign sign = new Sign();
                        sign.chapterId = cursor.getString(5);
                        sign.chapterName = cursor.getString(1);
                        sign.jsonText = cursor.getString(0);
                        sign.date = cursor.getString(4);
                        sign.content = cursor.getString(3);
                        sign.splitContent();
                        sign.html_index = cursor.getString(2);
                        sign.oid = cursor.getString(6);
                        // type is read from the row even though the query fixes it to 2.
                        sign.type = cursor.getInt(7);
                        list.add(sign);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 波浪线部分接口
     * @param uid
     * @param chapterId
     * @param bookId
     * @return List<Sign>
     * Other: null
     */
    public List<Sign> selectWavyLineInCruChapter(String uid, String chapterId,
            String bookId) {
        // Returns type 2 marks of one chapter. Because every row has the requested chapterId, only
        // one header entry is added, at the start.
        List<Sign> list = new ArrayList<Sign>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String preChapterId = "";
            if (StringUtil.isNotNull(bookId)) {
                String args[] = new String[] {uid, bookId, chapterId, "2"};
                String sql = "select json_text, chapter_name, page_index, content,date ,oid ,type from user_action_record where user_id = ? and book_id = ? and chapter_id = ? and type = ? order by page_index , date desc";
                cursor = db.rawQuery(sql, args);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        if (!StringUtil.isNotNull(preChapterId)
                                || !preChapterId.equals(chapterId)) {
                            preChapterId = chapterId;
                            Sign signHeader = new Sign();
                            signHeader.chapterId = chapterId;
                            signHeader.chapterName = cursor.getString(1);
                            signHeader.forShowChapter = true;
                            list.add(signHeader);
                        }
                        Sign sign = new Sign();
                        sign.chapterId = chapterId;
                        sign.chapterName = cursor.getString(1);
                        sign.jsonText = cursor.getString(0);
                        sign.date = cursor.getString(4);
                        sign.content = cursor.getString(3);
                        sign.splitContent();
                        sign.html_index = cursor.getString(2);
                        sign.oid = cursor.getString(5);
                        sign.type = cursor.getInt(6);
                        list.add(sign);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 高亮部分接口
     * @param uid
     * @param bookId
     * @return List<Sign>
     * Other: null
     */
    public List<Sign> selectHighlightInBook(String uid, String bookId) {
        // Returns type 3 marks of a whole book with chapter headers, built the same way as
        // selectWavyLineInBook.
        List<Sign> list = new ArrayList<Sign>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String preChapterId = "";
            if (StringUtil.isNotNull(bookId)) {
                String[] args = {uid, bookId, "3"};
                String sql = "select json_text, chapter_name, page_index, content,date ,chapter_id ,oid ,type from user_action_record where user_id = ? and book_id = ? and type = ? order by page_index , date desc";
                cursor = db.rawQuery(sql, args);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        if (!StringUtil.isNotNull(preChapterId)
                                || !preChapterId.equals(cursor.getString(5))) {
                            preChapterId = cursor.getString(5);
                            Sign signHeader = new Sign();
                            signHeader.chapterId = cursor.getString(5);
                            signHeader.chapterName = cursor.getString(1);
                            signHeader.forShowChapter = true;
                            list.add(signHeader);
                        }
                        Sign sign = new Sign();
                        sign.chapterId = cursor.getString(5);
                        sign.chapterName = cursor.getString(1);
                        sign.jsonText = cursor.getString(0);
                        sign.date = cursor.getString(4);
                        sign.content = cursor.getString(3);
                        sign.splitContent();
                        sign.html_index = cursor.getString(2);
                        sign.oid = cursor.getString(6);
                        sign.type = cursor.getInt(7);
                        list.add(sign);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 高亮部分接口
     * @param uid
     * @param chapterId
     * @param bookId
     * @return List<Sign>
     * Other: null
     */
    public List<Sign> selectHighlightInCruChapter(String uid, String chapterId,
            String bookId) {
        // Returns type 3 marks of one chapter, with a single header entry at the start when there
        // is at least one row.
        List<Sign> list = new ArrayList<Sign>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String preChapterId = "";
            if (StringUtil.isNotNull(bookId)) {
                String[] args = {uid, bookId, chapterId, "3"};
                String sql = "select json_text, chapter_name, page_index, content,date ,oid ,type from user_action_record where user_id = ? and book_id = ? and chapter_id = ? and type = ? order by page_index , date desc";
                cursor = db.rawQuery(sql, args);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        if (!StringUtil.isNotNull(preChapterId)
                                || !preChapterId.equals(chapterId)) {
                            preChapterId = chapterId;
                            Sign signHeader = new Sign();
                            signHeader.chapterId = chapterId;
                            signHeader.chapterName = cursor.getString(1);
                            signHeader.forShowChapter = true;
                            list.add(signHeader);
                        }
                        Sign sign = new Sign();
                        sign.chapterId = chapterId;
                        sign.chapterName = cursor.getString(1);
                        sign.jsonText = cursor.getString(0);
                        sign.date = cursor.getString(4);
                        sign.content = cursor.getString(3);
                        sign.splitContent();
                        sign.html_index = cursor.getString(2);
                        sign.oid = cursor.getString(5);
                        sign.type = cursor.getInt(6);
                        list.add(sign);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public Map<String, Integer> selectSectionWidths(String book_id,
            String text_size) {
        // Maps a section id to its width for one book at one text size, read from a JSON array
        // cached in book_pageInfo. An empty map means nothing is cached, an argument was rejected,
        // or parsing failed at the first element.
        Map<String, Integer> map = new HashMap<String, Integer>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String q_res = null;
            // Both arguments must pass StringUtil.isNotNull. Otherwise q_res stays null and the
            // empty map is returned.
            if (StringUtil.isNotNull(book_id)
                    && StringUtil.isNotNull(text_size)) {
                String args[] = new String[] {book_id, text_size};
                String sql = "select widths from book_pageInfo where book_id = ? and text_size = ?";
                cursor = db.rawQuery(sql, args);
                // Only the first matching row is used.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    q_res = cursor.getString(0);
                }
            }

            if (q_res != null) {
                try {
                    // The expected shape is an array of objects, each with id and width. Example:
                    // [{"id":"s1","width":320},{"id":"s2","width":410}] gives {s1=320, s2=410}. If
                    // an id repeats, the later width replaces the earlier one.
                    JSONArray arr = new JSONArray(q_res);
                    int size = 0;
                    if (arr != null) {
                        size = arr.length();
                    }
                    for (int i = 0; i < size; i++) {
                        map.put(((JSONObject) arr.get(i)).getString("id"),
                                ((JSONObject) arr.get(i)).getInt("width"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Description: 插入最后阅读的位置（这本书的阅读位置）
     * @param userId
     * @param bookId
     * @param startPtagIndex
     * @param pid
     * @param progress
     * Other: null
     */
    public void insertPositionRecord(String userId, String bookId,
            int startPtagIndex, String pid, String progress) {
        // Keeps one position per user and book by deleting the old row before inserting the new
        // one. The two statements are not in a transaction, so if the insert fails after the
        // delete, the book has no stored position until the next save.
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            Object[] objDelete = new Object[] {userId, bookId};
            String sqlDelete = "delete from read_position_record where user_id = ? and book_id = ? ";
            db.execSQL(sqlDelete, objDelete);

            String sql = "insert into read_position_record (user_id,book_id,pid,html_index,progress) values (?,?,?,?,?)";
            // startPtagIndex is stored in html_index, which selectPositionRecord reads back as an
            // int.
            Object[] obj = new Object[] {userId, bookId, pid, startPtagIndex,
                    progress};
            db.execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 根据用户id和书id查询最后阅读位置
     * @param userId
     * @param bookId
     * @return Map<String,Object>
     * Other: null
     */
    public Map<String, Object> selectPositionRecord(String userId, String bookId) {
        // Returns html_index (Integer), pid and progress (String) from the first matching row.
        // Returns an empty map when nothing matches or on error, so callers must handle missing
        // keys before unboxing html_index.
        Cursor cursor = null;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String args[] = new String[] {userId, bookId};
            String sql = "select * from read_position_record where user_id = ? and book_id = ?";
            cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                map.put("html_index",
                        cursor.getInt(cursor.getColumnIndex("html_index")));
                map.put("pid", cursor.getString(cursor.getColumnIndex("pid")));
                map.put("progress",
                        cursor.getString(cursor.getColumnIndex("progress")));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Description: 书签部分
     * @param bookmark
     * Other: null
     */
    public void insertBookMark(Bookmark bookmark) {
        // A bookmark is identified by uid, book_id, pid and html_index. The insert runs only when
        // no row has those four values, so saving the same place twice keeps one row.
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            // pid holds getPidAndOffset() and html_index holds getSectionIndex(). The index is
            // bound as text here but inserted as an int below.
            String args[] = new String[] {bookmark.getUid(),
                    bookmark.getBookId(), bookmark.getPidAndOffset(),
                    bookmark.getSectionIndex() + ""};
            String sql = "select * from bookmark where uid = ? and book_id = ? and pid = ? and html_index = ?";
            cursor = db.rawQuery(sql, args);
            // When a match already exists, the table is left unchanged.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            } else {
                sql = "insert into bookmark (book_id,html_index,pid,content,date,uid,chapter_id,progress) values (?,?,?,?,?,?,?,?)";
                Object[] obj = new Object[] {bookmark.getBookId(),
                        bookmark.getSectionIndex(), bookmark.getPidAndOffset(),
                        bookmark.getContent(), bookmark.getDate(),
                        bookmark.getUid(), bookmark.getChapterId(),
                        bookmark.getProgressStr()};
                db.execSQL(sql, obj);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Description: 删除书签
     * @param bookmark
     * Other: null
     */
    public void deleteBookMark(Bookmark bookmark) {
        // Deletes by the same four values insertBookMark uses to detect an existing bookmark.
        // Errors are logged.
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String args[] = new String[] {bookmark.getUid(),
                    bookmark.getBookId(), bookmark.getPidAndOffset(),
                    bookmark.getSectionIndex() + ""};
            String sql = "delete from bookmark where uid = ? and book_id = ? and pid = ? and html_index = ?";
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 批量删除
     * @param uid
     * @param bookId
     * @param htmlIndex
     * @param pids
     * @return boolean
     * Other: null
     */
    public boolean deleteBookMarkByPid(String uid, String bookId,
            int htmlIndex, String pids) {
        // Deletes several bookmarks of one page in a single transaction: either all are deleted
        // or, on any error, none are. The boolean result reports which happened.
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            db.beginTransaction();
            // pids is a ';'-separated list. Example: "x;y" runs two deletes, one for pid x and one
            // for pid y, both using the same uid, book and htmlIndex. A null pids throws inside
            // the try, so false is returned.
            String[] pidArr = pids.split(";");
            for (int i = 0; i < pidArr.length; i++) {
                String args[] = new String[] {uid, bookId, htmlIndex + "",
                        pidArr[i]};
                String sql = "delete from bookmark where uid = ? and book_id = ? and html_index = ? and pid = ?";
                db.execSQL(sql, args);
            }
            db.setTransactionSuccessful();
            // true is returned once every delete has run. The finally block then commits, because
            // the transaction was marked successful.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Ends the transaction on both paths: it commits after setTransactionSuccessful and
            // rolls back otherwise.
            db.endTransaction();
        }
    }

    /**
     * Description: 查询书签（全部）
     * @param userId
     * @param bookId
     * @return List<Bookmark>
     * Other: null
     */
    public List<Bookmark> selectBookmarkAll(String userId, String bookId) {

        // Returns every bookmark of a book, ordered by html_index and then progress, with a header
        // entry before each run of bookmarks from one chapter.
        List<Bookmark> list = new ArrayList<Bookmark>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String args[] = new String[] {userId, bookId};
            String preChapterId = "";
            String sql = "select * from bookmark where uid = ? and book_id = ? order by html_index , progress";
            cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // A header is added when chapter_id changes from the previous row. It copies
                    // html_index and chapter_id from the first bookmark of that run. Ordering is
                    // by page, not chapter, so a chapter that appears again later gets a second
                    // header.
                    if (!StringUtil.isNotNull(preChapterId)
                            || !preChapterId.equals(cursor.getString(cursor
                                    .getColumnIndex("chapter_id")))) {
                        preChapterId = cursor.getString(cursor
                                .getColumnIndex("chapter_id"));
                        Bookmark bookmarkHeader = new Bookmark();
                        bookmarkHeader.setSectionIndex(cursor.getInt(cursor
                                .getColumnIndex("html_index")));
                        bookmarkHeader.setChapterId(cursor.getString(cursor
                                .getColumnIndex("chapter_id")));

                        bookmarkHeader.forShowChapter = true;
                        list.add(bookmarkHeader);
                    }

                    // Every bookmark field is read by column name, since the query selects all
                    // columns.
                    Bookmark bookmark = new Bookmark();
                    bookmark.setBookId(cursor.getString(cursor
                            .getColumnIndex("book_id")));
                    bookmark.setSectionIndex(cursor.getInt(cursor
                            .getColumnIndex("html_index")));
                    bookmark.setPidAndOffset(cursor.getString(cursor
                            .getColumnIndex("pid")));
                    bookmark.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    bookmark.setDate(cursor.getString(cursor
                            .getColumnIndex("date")));
                    bookmark.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    bookmark.setChapterId(cursor.getString(cursor
                            .getColumnIndex("chapter_id")));
                    bookmark.setProgressStr(cursor.getString(cursor
                            .getColumnIndex("progress")));
                    list.add(bookmark);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Description: 查询单个章节下的书签
     * @param userId
     * @param bookId
     * @param chapterId
     * @return List<Bookmark>
     * Other: null
     */
    public List<Bookmark> selectBookmarkChapter(String userId, String bookId,
            String chapterId) {
        // Only one header is added, at the top, because preChapterId becomes chapterId on the
        // first row. The header still takes chapter_id and html_index from that first row.
        List<Bookmark> list = new ArrayList<Bookmark>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String args[] = new String[] {userId, bookId, chapterId};
            String preChapterId = "";
            String sql = "select * from bookmark where uid = ? and book_id = ? and chapter_id = ? order by html_index , progress";
            cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    if (!StringUtil.isNotNull(preChapterId)
                            || !preChapterId.equals(chapterId)) {
                        preChapterId = chapterId;
                        Bookmark bookmarkHeader = new Bookmark();
                        bookmarkHeader.setSectionIndex(cursor.getInt(cursor
                                .getColumnIndex("html_index")));
                        bookmarkHeader.setChapterId(cursor.getString(cursor
                                .getColumnIndex("chapter_id")));

                        bookmarkHeader.forShowChapter = true;
                        list.add(bookmarkHeader);
                    }
                    Bookmark bookmark = new Bookmark();
                    bookmark.setBookId(cursor.getString(cursor
                            .getColumnIndex("book_id")));
                    bookmark.setSectionIndex(cursor.getInt(cursor
                            .getColumnIndex("html_index")));
                    bookmark.setPidAndOffset(cursor.getString(cursor
                            .getColumnIndex("pid")));
                    bookmark.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    bookmark.setDate(cursor.getString(cursor
                            .getColumnIndex("date")));
                    bookmark.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    bookmark.setChapterId(cursor.getString(cursor
                            .getColumnIndex("chapter_id")));
                    bookmark.setProgressStr(cursor.getString(cursor
                            .getColumnIndex("progress")));
                    list.add(bookmark);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询当前页里的所有书签，即查pid
     * @param userId
     * @param bookId
     * @param html_index
     * @return
     */
    public List<String> selectBookmark2(String userId, String bookId,
            int html_index) {
        // Returns just the pid of each bookmark on one page, newest date first. The list is empty
        // when there are none or on error.
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String args[] = new String[] {userId, bookId, html_index + ""};
            String sql = "select pid from bookmark where uid = ? and book_id = ? and html_index = ? order by date desc";
            cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void deleteReadInfo(String userId, String bookId) {
        // Clears bookmarks, marks and the saved position for one user's book. The three deletes
        // are separate statements outside a transaction, so an error stops the later ones while
        // earlier ones remain done. user_note and user_faq rows are not deleted here.
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            String args[] = new String[] {userId, bookId};
            String sql = "delete from bookmark where uid = ? and book_id = ?";
            db.execSQL(sql, args);
            sql = "delete from user_action_record where user_id = ? and book_id = ?";
            db.execSQL(sql, args);
            sql = "delete from read_position_record where user_id = ? and book_id = ?";
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提问
    public ArrayList<Faq> selectfaq(String bookid, String chapterid) {
        // Returns null, not an empty list, when no question matches. Results are filtered by book
        // and chapter only, not by user.
        ArrayList<Faq> mFaqList = null;
        String sql = "select * from user_faq "
                + " where book_id=? and chapter_id=? order by submit_date";// 根据问题排列顺序查询数据
        String args[] = new String[] {bookid, chapterid};
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args); // 执行查询语句返回一个数据集
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                mFaqList = new ArrayList<Faq>();
                do {
                    Faq quest = new Faq();
                    // _id is read as an int and converted to a String for the Faq.
                    quest.set_id(String.valueOf(cursor.getInt(cursor
                            .getColumnIndex("_id"))));
                    quest.setFaqId(cursor.getString(cursor
                            .getColumnIndex("faq_id")));
                    quest.setSubmitDate(cursor.getString(cursor
                            .getColumnIndex("submit_date")));
                    quest.setFaqContent(cursor.getString(cursor
                            .getColumnIndex("faq_content")));
                    quest.setAnswerContent(cursor.getString(cursor
                            .getColumnIndex("answer_content")));
                    quest.setAnswerDate(cursor.getString(cursor
                            .getColumnIndex("answer_date")));
                    quest.setIsAnswer(cursor.getString(cursor
                            .getColumnIndex("is_answer")));
                    quest.setAnswerer(cursor.getString(cursor
                            .getColumnIndex("answerer")));
                    quest.setBookId(cursor.getString(cursor
                            .getColumnIndex("book_id")));
                    quest.setBookName(cursor.getString(cursor
                            .getColumnIndex("book_name")));
                    quest.setChapterId(cursor.getString(cursor
                            .getColumnIndex("chapter_id")));
                    quest.setChapterName(cursor.getString(cursor
                            .getColumnIndex("chapter_name")));
                    // sectionId and sectionName are read from the selection_id and selection_name
                    // columns.
                    quest.setSectionId(cursor.getString(cursor
                            .getColumnIndex("selection_id")));
                    quest.setSectionName(cursor.getString(cursor
                            .getColumnIndex("selection_name")));
                    quest.setQuoteContent(cursor.getString(cursor
                            .getColumnIndex("quote_content")));
                    quest.setQuestionId(cursor.getString(cursor
                            .getColumnIndex("question_id")));
                    quest.setIsRead(cursor.getString(cursor
                            .getColumnIndex("is_read")));
                    quest.setFaqType(cursor.getString(cursor
                            .getColumnIndex("faq_type")));
                    quest.setIsDraft(cursor.getString(cursor
                            .getColumnIndex("is_draft")));
                    quest.setOid(cursor.getString(cursor.getColumnIndex("oid")));
                    quest.setOldContent(cursor.getString(cursor
                            .getColumnIndex("old_content")));
                    quest.setIsTopic(cursor.getString(cursor
                            .getColumnIndex("is_topic")));
                    quest.setTopicId(cursor.getString(cursor
                            .getColumnIndex("topic_id")));
                    mFaqList.add(quest); // 添加
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure in the middle of the loop returns the questions read so far. A failure
            // before the first row returns null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mFaqList;
    }

    /**
     * 查询单个提问
     * @param oid
     * @return
     */
    public ArrayList<Faq> selectfaq(String oid) {
        String args[] = new String[] {oid};
        // The inner join means a question whose oid has no user_action_record row is not returned,
        // and with no matches the result is null. Each match also gets the mark's piece fields and
        // position.
        String sql = "select a.*, b.piece_id, b.piece_name, b.json_text from user_faq as a inner join user_action_record as b on a.oid = b.oid where a.oid = ? order by a.submit_date";// 根据问题排列顺序查询数据
        ArrayList<Faq> mFaqList = null;
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                mFaqList = new ArrayList<Faq>();
                do {
                    Faq quest = new Faq();
                    quest.set_id(String.valueOf(cursor.getInt(cursor
                            .getColumnIndex("_id"))));
                    quest.setFaqId(cursor.getString(cursor
                            .getColumnIndex("faq_id")));
                    quest.setSubmitDate(cursor.getString(cursor
                            .getColumnIndex("submit_date")));
                    quest.setFaqContent(cursor.getString(cursor
                            .getColumnIndex("faq_content")));
                    quest.setAnswerContent(cursor.getString(cursor
                            .getColumnIndex("answer_content")));
                    quest.setAnswerDate(cursor.getString(cursor
                            .getColumnIndex("answer_date")));
                    quest.setIsAnswer(cursor.getString(cursor
                            .getColumnIndex("is_answer")));
                    quest.setAnswerer(cursor.getString(cursor
                            .getColumnIndex("answerer")));
                    quest.setBookId(cursor.getString(cursor
                            .getColumnIndex("book_id")));
                    quest.setBookName(cursor.getString(cursor
                            .getColumnIndex("book_name")));
                    quest.setChapterId(cursor.getString(cursor
                            .getColumnIndex("chapter_id")));
                    quest.setChapterName(cursor.getString(cursor
                            .getColumnIndex("chapter_name")));
                    quest.setSectionId(cursor.getString(cursor
                            .getColumnIndex("selection_id")));
                    quest.setSectionName(cursor.getString(cursor
                            .getColumnIndex("selection_name")));
                    quest.setQuoteContent(cursor.getString(cursor
                            .getColumnIndex("quote_content")));
                    quest.setQuestionId(cursor.getString(cursor
                            .getColumnIndex("question_id")));
                    quest.setIsRead(cursor.getString(cursor
                            .getColumnIndex("is_read")));
                    quest.setFaqType(cursor.getString(cursor
                            .getColumnIndex("faq_type")));
                    quest.setIsDraft(cursor.getString(cursor
                            .getColumnIndex("is_draft")));
                    quest.setOid(cursor.getString(cursor.getColumnIndex("oid")));
                    quest.setOldContent(cursor.getString(cursor
                            .getColumnIndex("old_content")));
                    quest.setIsTopic(cursor.getString(cursor
                            .getColumnIndex("is_topic")));
                    quest.setTopicId(cursor.getString(cursor
                            .getColumnIndex("topic_id")));

                    quest.setPieceId(cursor.getString(cursor
                            .getColumnIndex("piece_id")));
                    quest.setPieceName(cursor.getString(cursor
                            .getColumnIndex("piece_name")));

                    String jsonText = cursor.getString(cursor
                            .getColumnIndex("json_text"));

                    // json_text is split as elsewhere, but the offsets stay strings here.
                    // "p12:5;p14:30" sets start ptag p12, start position "5", end ptag p14, end
                    // position "30". A json_text without both parts throws, and the returned list
                    // holds only the earlier rows.
                    String[] token = jsonText.split(";");
                    String[] tokenStart = token[0].split(":");
                    String[] tokenEnd = token[1].split(":");

                    quest.setStartPtag(tokenStart[0]);
                    quest.setStartPosition(tokenStart[1]);
                    quest.setEndPtag(tokenEnd[0]);
                    quest.setEndPosition(tokenEnd[1]);
                    mFaqList.add(quest); // 添加
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mFaqList;
    }

    /**
     * Description: 将笔记添加到数据库
     * @param note 要添加的笔记
     * Other: null
     */
    public void insertNote(Note note) {
        // This method does not reopen db first. noteHelper was built with the handle db held at
        // construction.
        noteHelper.insertNote(note);
    }

    public void updataActionPageIndex(ReadAction readAction) {
        // readAction must be non-null because its fields are read before the try. Every record
        // with that oid gets readAction.htmlIndex as its page_index.
        Object[] obj = new Object[] {readAction.htmlIndex, readAction.oid};
        String sql = "UPDATE user_action_record SET page_index = ? where oid = ?";
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            db.execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
