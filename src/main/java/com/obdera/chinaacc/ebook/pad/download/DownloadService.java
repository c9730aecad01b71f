/*
 * Stores each book's download progress for the current user in the book_download table and updates
 * it. Every update method works the same way. It checks through selectBook that a row exists for
 * the book id and PageExtra.getUid(), reopens the inherited mDB from DBHelper if it has closed,
 * and runs a parameterized UPDATE. Exceptions are printed and swallowed, so callers never see a
 * failure.
 */
package com.obdera.chinaacc.ebook.pad.download;

import android.content.Context;
import android.database.Cursor;

import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.frame.db.DBHelper;

/**
 * 类描述：下载-数据库操作类
 */
public class DownloadService extends DownloadBaseService {
	public DownloadService(Context context) {
		super(context);
	}

	/**
	 * Deleting is a no-op here, and the row stays in the table.
	 */
	@Override
	public void delete(String bookid) {

	}

	@Override
	public void insert(String bookid) {
		try {
			// A row that is missing for this user and book is never created here: the update is
			// skipped and the call returns quietly.
			if (selectBook(bookid, PageExtra.getUid())) {
				String sql = "update book_download set loadState=?  where uid= ? and bookid=?";
				Object[] args = { 3, PageExtra.getUid(), bookid };
				// execSQL on a closed database throws, so the shared handle is fetched again from
				// DBHelper before use.
				if (!mDB.isOpen()) {
					mDB = DBHelper.getInstance().getDatabase();
				}
				mDB.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateLoadState(String bookid, int loadState) {
		try {
			if (selectBook(bookid, PageExtra.getUid())) {
				String sql = "update book_download set loadState=?  where uid= ? and bookid=?";
				Object[] args = { loadState, PageExtra.getUid(), bookid };
				if (!mDB.isOpen()) {
					mDB = DBHelper.getInstance().getDatabase();
				}
				mDB.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateDownloadedSize(String bookid, int downloadedSize) {
		try {
			if (selectBook(bookid, PageExtra.getUid())) {
				String sql = "update book_download set downloadsize=?  where uid= ? and bookid=?";
				Object[] args = { downloadedSize, PageExtra.getUid(), bookid };
				if (!mDB.isOpen()) {
					mDB = DBHelper.getInstance().getDatabase();
				}
				mDB.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateSize(String bookid, int fileSize) {
		try {
			if (selectBook(bookid, PageExtra.getUid())) {
				String sql = "update book_download set loadState=?,fileSize=?  where uid= ? and bookid=?";
				// Recording the file size also moves the book to state 2 in the same statement.
				Object[] args = { 2, fileSize, PageExtra.getUid(), bookid };
				if (!mDB.isOpen()) {
					mDB = DBHelper.getInstance().getDatabase();
				}
				mDB.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateDownloadFinished(String bookid) {
		try {
			if (selectBook(bookid, PageExtra.getUid())) {
				String sql = "update book_download set loadState=? where uid= ? and bookid=?";
				// State 1 is written when a download finishes; a paused book gets its state from
				// the caller instead.
				Object[] args = { 1, PageExtra.getUid(), bookid };
				if (!mDB.isOpen()) {
					mDB = DBHelper.getInstance().getDatabase();
				}
				mDB.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updatePause(String bookid, int loadState, int downloadSize) {
		try {
			if (selectBook(bookid, PageExtra.getUid())) {
				// The state and the bytes downloaded so far are written together, so a paused row
				// keeps both.
				String sql = "update book_download set loadState=?,downloadsize=?  where uid= ? and bookid=?";
				Object[] args = { loadState, downloadSize, PageExtra.getUid(),
						bookid };
				if (!mDB.isOpen()) {
					mDB = DBHelper.getInstance().getDatabase();
				}
				mDB.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when at least one row matches the book id and uid. Returns false when no row
	 * matches or the query throws, which makes every update method skip its write.
	 */
	public boolean selectBook(String bookId, String uid) {
		boolean exist = false;
		Cursor cursor = null;
		String[] arg = { bookId, uid };
		String sql = "select * from book_download where bookid=? and uid=?";
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return exist;
		}
		if (null != cursor) {
			int num = cursor.getCount();
			if (num > 0) {
				exist = true;
			}
			// The cursor is closed only after counting, whatever the count.
			cursor.close();
		}
		return exist;
	}
}
