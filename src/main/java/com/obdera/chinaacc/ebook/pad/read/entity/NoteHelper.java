/*
 * Reads and writes rows of the user_note SQLite table as Note objects. The three filtered queries
 * match on oid, book_id or chapter_id and return the newest submit_date first, while
 * selectNodesByAll returns every row unordered. Each query hands its cursor to getList, which
 * builds the Note list and closes the cursor. Callers must expect null rather than an empty list,
 * both when no row matches and when the query throws.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;

public class NoteHelper {
	private SQLiteDatabase db;

	/**
	 * The no-argument form takes the shared database from DBHelper; the other form works on
	 * whatever handle the caller passes in.
	 */
	public NoteHelper() {
		db = DBHelper.getInstance().getDatabase();
	}

	public NoteHelper(SQLiteDatabase db) {
		this.db = db;
	}

	public ArrayList<Note> selectNodesByOid(String oid) {
		String querySql = "select * from user_note"
				+ " where oid=? order by submit_date"
				+ " desc";
		// The value is bound to the ? placeholder, so its text is never spliced into the SQL
		// string.
		String args[] = new String[] { oid };
		Cursor cursor = null;
		try {
			// The held handle may have been closed since construction, so a fresh one is fetched
			// from DBHelper before querying; every public method repeats this check.
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(querySql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return getList(cursor);
	}

	public ArrayList<Note> selectNodesByBookId(String book_id) {
		String querySql = "select * from user_note"
				+ " where book_id=? order by submit_date"
				+ " desc";
		String args[] = new String[] { book_id };
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(querySql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return getList(cursor);
	}

	public ArrayList<Note> selectNodesByChapterId(String chapter_id) {
		String querySql = "select * from user_note"
				+ " where chapter_id=? order by submit_date"
				+ " desc";
		String args[] = new String[] { chapter_id };
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(querySql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return getList(cursor);
	}

	public ArrayList<Note> selectNodesByAll() {
		ArrayList<Note> list = null;
		// With no where or order by clause, rows come back in the table's own order.
		String querySql = "select * from user_note";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(querySql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		list = getList(cursor);
		return list;
	}

	/**
	 * Returns null, not an empty list, when the cursor has no rows. Each Note is built from the
	 * cursor's current row, and the finally block closes the cursor even if a Note constructor
	 * throws.
	 */
	private ArrayList<Note> getList(Cursor cursor) {
		ArrayList<Note> list = null;
		int i = 0;
		try {
			if (cursor.getCount() > i && cursor.moveToFirst()) {
				list = new ArrayList<Note>();
				do {
					Note temp = new Note(cursor);
					list.add(temp);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Gives false only when SQLite's insert reports -1; the column values come from the note
	 * itself.
	 */
	public boolean insertNote(Note note) {
		boolean success = true;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			long rcount = db.insert("user_note", null,
					note.getContentValues());
			if (rcount == -1) {
				success = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

}
