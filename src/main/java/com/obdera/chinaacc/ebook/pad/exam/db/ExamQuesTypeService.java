/*
 * Persists QuesType records in QZ_QUESTION_TYPE, keyed on the pair quesTypeID and quesViewType,
 * through the db handle inherited from ExamBaseService, which is reopened if it has been closed.
 * add performs an upsert by trying update first and inserting only when no row changed. query
 * reads back just the paperTypeName for one key pair.
 */
package com.obdera.chinaacc.ebook.pad.exam.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuesType;
import com.obdera.frame.db.DBHelper;

import java.util.List;

/**
 * 考试题目类型
 * 
 */
public class ExamQuesTypeService extends ExamBaseService<QuesType> {

	private static final String TABLE_NAME = "QZ_QUESTION_TYPE";

	@Override
	public void add(QuesType doubt) {
		// The update-first order avoids duplicate rows. If ("3","A") already exists, update
		// returns 1 and nothing is inserted. A result of 0 from no match or a caught exception
		// leads to an insert.
		int row = update(doubt);
		if (row <= 0) {
			ContentValues values = new ContentValues();
			values.put("quesTypeID", doubt.getQuesTypeID());
			values.put("createTime", doubt.getCreateTime());
			values.put("paperTypeName", doubt.getPaperTypeName());
			values.put("quesViewType", doubt.getQuesViewType());
			values.put("status", doubt.getStatus());
			values.put("description", doubt.getDescription());
			values.put("sequence", doubt.getSequence());
			values.put("viewTypeName", doubt.getViewTypeName());
			values.put("creator", doubt.getCreator());
			// Insert failures are only printed, so callers get no signal that the row was not
			// stored.
			try {
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.insert(TABLE_NAME, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int update(QuesType doubt) {
		int result = 0;
		ContentValues values = new ContentValues();
		values.put("quesTypeID", doubt.getQuesTypeID());
		values.put("createTime", doubt.getCreateTime());
		values.put("paperTypeName", doubt.getPaperTypeName());
		values.put("quesViewType", doubt.getQuesViewType());
		values.put("status", doubt.getStatus());
		values.put("description", doubt.getDescription());
		values.put("sequence", doubt.getSequence());
		values.put("viewTypeName", doubt.getViewTypeName());
		values.put("creator", doubt.getCreator());
		// Both key columns must match, so the same quesTypeID with a different quesViewType is a
		// separate row.
		String selection = "quesTypeID=? and quesViewType=?";
		String[] selectionArgs = { doubt.getQuesTypeID(),
				doubt.getQuesViewType() };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			result = db.update(TABLE_NAME, values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void delete(QuesType doubt) {

	}

	@Override
	public QuesType query(String... sql) {
		// Returns null when no row matches or the query fails. A found QuesType has only
		// paperTypeName filled in.
		QuesType doubt = null;

		String sqlTemp = "select paperTypeName from qz_question_type where quesTypeID=?"
				+ " and quesViewType=?";

		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// The varargs are bind values and must be given as exactly quesTypeID then
			// quesViewType, matching the two placeholders.
			cursor = db.rawQuery(sqlTemp, sql);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (cursor.moveToNext()) {
			doubt = new QuesType();
			doubt.setPaperTypeName(cursor.getString(0));
		}
		cursor.close();
		return doubt;
	}

	@Override
	public List<QuesType> queryAll(String... sql) {
		return null;
	}

	@Override
	public void addAll(List<QuesType> doubts) {
		// A null or empty list is skipped. Each element is upserted on its own with no enclosing
		// transaction, so a failure midway leaves the earlier rows written.
		if (doubts != null && !doubts.isEmpty()) {
			for (QuesType doubt : doubts) {
				add(doubt);
			}
		}
	}

	@Override
	public void updateAll(List<QuesType> doubts) {

	}

	@Override
	public void deleteAll(List<QuesType> doubts) {

	}

}
