/*
 * Brings an existing SQLite schema up to date by adding columns that older installs lack. The
 * alterTable hook runs one routine per table. Each routine reads that table's CREATE statement
 * from sqlite_master, lowercases it, and runs ALTER TABLE ADD COLUMN for each expected name the
 * text does not contain. All routines share the inherited mDB handle and reopen it through the
 * DBHelper singleton if it has been closed. Note rows in user_action_record are copied into
 * user_note just before that table gains piece_id, so the copy is attempted only on the run that
 * adds that column.
 */
package com.obdera.chinaacc.ebook.pad.app.service;

import android.content.Context;
import android.database.Cursor;

import com.obdera.chinaacc.ebook.pad.read.entity.Sign;
import com.obdera.frame.db.BaseUpdateDBService;
import com.obdera.frame.db.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Relies on BaseUpdateDBService for the mDB field that every routine here reads and may replace.
 */
public class UpdateService extends BaseUpdateDBService {

	public UpdateService(Context context) {
		super(context);
	}

	@Override
	protected void alterTable() throws Exception {
		// A failed schema query skips only its own table. An exception from an ALTER or insert is
		// not caught, so it leaves alterTable and the later steps in this list do not run.
		changDownload();
		changRead();
		changExamQuestionType();
		changExamQuestion();
		changExamCollection();
		changExamPaperQuestion();
		changExamPaperPart();
		changRecordAction();
	}

	private void changRead() {
		// Both case spellings are queried because tbl_name is compared exactly. The single sql
		// column holds the CREATE statement. No row comes back when the table does not exist, and
		// then nothing is altered.
		String sql = "SELECT sql FROM sqlite_master where tbl_name='bookmark' or tbl_name='BOOKMARK'";
		Cursor cursor = null;
		try {
			// Reopening replaces the inherited handle, so the ALTER statements later in this
			// method use the reopened database too.
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();

			return;
		}
		if (cursor.moveToFirst()) {
			String str = cursor.getString(0);
			// The test is a plain substring search over the whole statement, so the word appearing
			// anywhere in it counts as the column being present.
			if (!str.toLowerCase().contains("progress")) {
				// SQLite's ADD COLUMN leaves the new column NULL in every existing row.
				mDB.execSQL("ALTER TABLE bookmark add column progress TEXT");
			}
		}
		cursor.close();
	}

	private void changRecordAction() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='user_action_record' or tbl_name='USER_ACTION_RECORD'";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();

			return;
		}
		if (cursor.moveToFirst()) {
			String str = cursor.getString(0);
			if (!str.toLowerCase().contains("piece_id")) {
				// Because this runs only while piece_id is absent, later runs find the column and
				// skip the copy.
				copyNoteData();
				mDB.execSQL("ALTER TABLE user_action_record add column piece_id TEXT");
			}
			if (!str.toLowerCase().contains("piece_name")) {
				mDB.execSQL("ALTER TABLE user_action_record add column piece_name TEXT");
			}
			if (!str.toLowerCase().contains("section_id")) {
				mDB.execSQL("ALTER TABLE user_action_record add column section_id TEXT");
			}
		}
		cursor.close();
	}

	private void changDownload() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='book_download' or tbl_name='BOOK_DOWNLOAD'";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor.moveToFirst()) {
			String str = cursor.getString(0);
			if (!str.toLowerCase().contains("downloadsize")) {
				mDB.execSQL("ALTER TABLE book_download add column downloadsize NUMERIC");
			}
			// The comparison uses lowercased text, so a statement declaring fileSize is matched by
			// filesize.
			if (!str.toLowerCase().contains("filesize")) {
				mDB.execSQL("ALTER TABLE book_download add column fileSize NUMERIC");
			}
			if (!str.toLowerCase().contains("loadstate")) {
				mDB.execSQL("ALTER TABLE book_download add column loadState NUMERIC");
			}
		}
		cursor.close();
	}

	private void copyNoteData() {
		// Only rows with type 4 are copied. Each copy gets a new random note_id and the current
		// time, formatted to the minute by the pattern below, as submit_date.
		String sql = "SELECT oid, noteContent FROM user_action_record where type=4";
		String insertSql = "insert into user_note (oid, note_content, note_id, submit_date) values (?,?,?,?)";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// An empty result skips the loop, and the cursor is still closed below.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			do {
				// Sign serves only as a holder for the two read values before they become bind
				// parameters.
				Sign sign = new Sign();
				sign.oid = cursor.getString(cursor
						.getColumnIndex("oid"));
				sign.noteContent = cursor.getString(cursor
						.getColumnIndex("noteContent"));
				String[] params = new String[] { sign.oid, sign.noteContent,
						UUID.randomUUID().toString(),
						simpleDateFormat.format(new Date()) };
				// The values are passed as bind arguments, so quotes inside note text do not break
				// the insert statement.
				mDB.execSQL(insertSql, params);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	private void changExamQuestionType() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_QUESTION_TYPE' or tbl_name='qz_question_type'";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();

			return;
		}
		if (cursor.moveToFirst()) {
			String str = cursor.getString(0);
			if (!str.toLowerCase().contains("status")) {
				// The ALTER uses the upper-case name. SQLite matches table names
				// case-insensitively, so a table stored under either spelling is altered.
				mDB.execSQL("ALTER TABLE QZ_QUESTION_TYPE add column status TEXT");
			}
			if (!str.toLowerCase().contains("description")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION_TYPE add column description TEXT");
			}
			if (!str.toLowerCase().contains("creator")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION_TYPE add column creator TEXT");
			}
			if (!str.toLowerCase().contains("quesviewtype")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION_TYPE add column quesViewType TEXT");
			}
		}
		cursor.close();
	}

	private void changExamQuestion() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_QUESTION' or tbl_name='qz_question'";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();

			return;
		}
		if (cursor.moveToFirst()) {
			String str = cursor.getString(0);
			if (!str.toLowerCase().contains("sequence")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION add column sequence NUMERIC");
			}
			if (!str.toLowerCase().contains("user_answer")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION add column user_answer TEXT");
			}
			// As with every check here, a column is added at most once, because later runs find
			// its name in the CREATE text.
			if (!str.toLowerCase().contains("uid")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION add column uid TEXT");
			}

		}
		cursor.close();
	}

	private void changExamCollection() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_MEMBER_FAV_QUES' or tbl_name='qz_member_fav_ques'";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();

			return;
		}
		if (cursor.moveToFirst()) {
			String str = cursor.getString(0);
			if (!str.toLowerCase().contains("chaptername")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES add column chapterName TEXT");
			}
			if (!str.toLowerCase().contains("sectionid")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES add column sectionID TEXT");
			}
			if (!str.toLowerCase().contains("sectionname")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES add column sectionName TEXT");
			}
		}
		cursor.close();
	}

	private void changExamPaperQuestion() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_PAPER_QUESTION' or tbl_name='qz_paper_question'";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();

			return;
		}
		// This routine expects only the uid column, in the same way as the routine below.
		if (cursor.moveToFirst()) {
			String str = cursor.getString(0);
			if (!str.toLowerCase().contains("uid")) {
				mDB.execSQL("ALTER TABLE QZ_PAPER_QUESTION add column uid TEXT");
			}
		}
		cursor.close();
	}

	private void changExamPaperPart() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_PAPER_PART' or tbl_name='qz_paper_part'";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();

			return;
		}
		if (cursor.moveToFirst()) {
			String str = cursor.getString(0);
			if (!str.toLowerCase().contains("uid")) {
				mDB.execSQL("ALTER TABLE QZ_PAPER_PART add column uid TEXT");
			}
		}
		// The cursor is closed on both the found and not-found paths. Only the query-failure path
		// returns before this point, and on that path the cursor is still null.
		cursor.close();
	}

}
