/*
 * Runs two read-only queries on the shared database: the ordered list of majors, and whether a
 * user owns a book according to book_user_book. Both reopen the handle through DBHelper when it is
 * closed and fall back to an empty list or false when the query throws.
 */
package com.obdera.chinaacc.ebook.pad.shopping.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;
import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ShoppingService {
	private SQLiteDatabase db;

	public ShoppingService(Context context) {
		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * 获取专业
	 * 
	 * @return
	 */
	public List<LeadMajor> selectMajor() {
		List<LeadMajor> majors = new ArrayList<LeadMajor>();
		// Sequences 3, 1, 2 come back as 1, 2, 3. The list is never null and is empty when there
		// are no rows.
		String sql = "select * from major ORDER BY majorseqence ASC";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return majors;
		}
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				LeadMajor major = new LeadMajor();
				major.setMajorId(cursor.getString(cursor
						.getColumnIndex("majorid")));
				major.setMajorName(cursor.getString(cursor
						.getColumnIndex("majorname")));
				major.setMajorSeqence(cursor.getInt(cursor
						.getColumnIndex("majorseqence")));
				majors.add(major);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return majors;
	}

	public boolean isMyBook(String bookId, String uid) {
		boolean result = false;
		String sql = "select * from book_user_book where bookId = ? and uid = ?";
		String[] arg = { bookId, uid };
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		// Any matching row, one or many, counts as owned; the cursor is closed on both branches.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			result = true;
		} else {
			cursor.close();
		}
		return result;
	}
}
