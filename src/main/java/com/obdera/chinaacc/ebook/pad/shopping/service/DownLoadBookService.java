/*
 * Reads and writes per-user download records in book_download, plus progress rows in
 * book_download_problem, on the shared database from DBHelper. Each method reopens the handle
 * through DBHelper if it has been closed, then runs its SQL. Caught exceptions are only printed,
 * so callers see at most a null or false result. insertDown and updateDownLoad check selectBook
 * first, so a record must be inserted before a full update changes anything.
 */
package com.obdera.chinaacc.ebook.pad.shopping.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadBookService {
	private SQLiteDatabase db;

	/**
	 * The context argument is unused; the handle always comes from the DBHelper singleton.
	 */
	public DownLoadBookService(Context context) {
		db = DBHelper.getInstance().getDatabase();
	}
	/**
	 * 添加正确下载的书籍
	 * 
	 * @param uid
	 * @param downloadBook
	 */
	public void insertDown(String uid,DownLoadBook downloadBook) {
		// Skips the insert when a row for this user and book already exists, so repeated calls
		// leave the first row unchanged.
		if (!selectBook(downloadBook.getBookId(),uid)) {
			try {
				String sql = "insert into book_download(uid,bookname,bookid,downloadurl,isdownload,loadState,fileSize,downloadsize) values (?,?,?,?,?,?,?,?)";
				// loadState, fileSize and downloadsize always start at 0 here whatever the object
				// holds; later updates fill them in.
				Object[] obj = {uid, downloadBook.getBookName(),
						downloadBook.getBookId(), downloadBook.getDownLoadPath(),
						downloadBook.getIsDownLoad(),0,0,0};
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改下载数据
	 * 
	 * @param downloadBook
	 */
	public void updateDownLoad(String uid,DownLoadBook downloadBook) {
		try {
			// Writes every column from the object, but only when the row already exists; otherwise
			// nothing happens.
			if (selectBook(downloadBook.getBookId(),uid)) {
				String sql = "update book_download set bookname=?,downloadurl=?,isdownload=?,loadState=?,fileSize=?,downloadsize=?  where uid= ? and bookid=?";
				Object[] args = { downloadBook.getBookName(),
						downloadBook.getDownLoadPath(),
						downloadBook.getIsDownLoad(),downloadBook.getLoadState(),downloadBook.getFileSize(),downloadBook.getDownLoadSize(),
						uid, downloadBook.getBookId() };
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改下载状态
	 * 
	 * @param uid
	 * @param bookid
	 * @param isdownload
	 */
	public void updateDown(String uid,String bookid,int isdownload) {
		try {
				// No existence check: if no row matches uid and bookid, the update silently
				// affects nothing.
				String sql = "update book_download set isdownload=? where uid= ? and bookid=?";
				Object[] args = { isdownload,
						uid, bookid };
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据id获取该电子书是否下载 true 是 false 不是
	 * 
	 * @param uid
	 * @param bookid
	 * @return
	 */
	public boolean selectIsDownLoad(String uid,String bookid) {
		boolean has = false;
		// Argument order follows the placeholders, bookid first and then uid.
		String[] arg = { bookid ,uid};
		String sql = "select isdownload from book_download where bookid=? and uid=?";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return has;
		}
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			int cur = cursor.getInt(cursor.getColumnIndex("isdownload"));
			// Only an isdownload value of exactly 1 counts as downloaded; 0, other values or a
			// missing row give false.
			if(1==cur){
				has = true;
			}
		}
		cursor.close();
		return has;
	}
	
	/**
	 * 根据id获取还没下载完成的图书
	 * 
	 * @param uid
	 * @return
	 */
	public List<DownLoadBook> selectDownTapy(String uid) {
		List<DownLoadBook> hasSelects = null;
		String[] arg = {uid};
		// Matches rows whose isdownload is 0. The result is null rather than an empty list when
		// none match, and each entry carries only id, name and path.
		String sql = "select * from book_download where  uid=? and isdownload='0' ";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return hasSelects;
		}
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			hasSelects = new ArrayList<DownLoadBook>();
			do {
				DownLoadBook hasSelect = new DownLoadBook();
				hasSelect.setBookId(cursor.getString(cursor
						.getColumnIndex("bookid")));
				hasSelect.setBookName(cursor.getString(cursor
						.getColumnIndex("bookname")));
				hasSelect.setDownLoadPath(cursor.getString(cursor
						.getColumnIndex("downloadurl")));
				hasSelects.add(hasSelect);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return hasSelects;
	}
	
	/**
	 * 根据id判断书籍是否存在
	 * 
	 * @param bookid
	 * @param uid
	 * @return
	 */
	public boolean selectBook(String bookid,String uid) {
		boolean has = false;
		// Any matching row, one or many, makes the result true; a query exception yields false.
		String[] arg = { bookid ,uid};
		String sql = "select * from book_download where bookid=? and uid=?";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return has;
		}
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				has = true;
			}
			cursor.close();
		}
		return has;
	}

	/**
	 * 根据id获取书籍的下载信息
	 * 
	 * @param uid
	 * @param bookid
	 * @return
	 */
	public DownLoadBook selectDownLoadBook(String uid,String bookid) {
		DownLoadBook hasSelect = null;
		// Here uid comes first, matching the uid=? and bookid=? order of this query.
		String[] arg = {uid,bookid};
		String sql = "select * from book_download where  uid=? and bookid=?";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return hasSelect;
		}
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			// Only the first matching row is read. loadState, fileSize and downLoadSize stay at
			// the entity's default 0 because they are not copied.
			hasSelect = new DownLoadBook();
			hasSelect.setBookId(cursor.getString(cursor
					.getColumnIndex("bookid")));
			hasSelect.setBookName(cursor.getString(cursor
					.getColumnIndex("bookname")));
			hasSelect.setDownLoadPath(cursor.getString(cursor
					.getColumnIndex("downloadurl")));
			hasSelect.setIsDownLoad(cursor.getInt(cursor
					.getColumnIndex("isdownload")));
		}
		cursor.close();
		return hasSelect;
	}

	/**
	 * 获取该用户下载好的书籍
	 * 
	 * @param uid
	 * @return
	 */
	public ArrayList<DownLoadBook> selectDownLoadBooks(String uid) {
		ArrayList<DownLoadBook> hasSelects = null;
		String[] arg = { uid };
		// Returns every row for the user, whatever its isdownload value, and null when the user
		// has none.
		String sql = "select * from book_download where  uid=?";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return hasSelects;
		}
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			hasSelects = new ArrayList<DownLoadBook>();
			do {
				DownLoadBook hasSelect = new DownLoadBook();
				hasSelect.setBookId(cursor.getString(cursor
						.getColumnIndex("bookid")));
				hasSelect.setBookName(cursor.getString(cursor
						.getColumnIndex("bookname")));
				hasSelect.setDownLoadPath(cursor.getString(cursor
						.getColumnIndex("downloadurl")));
				hasSelect.setIsDownLoad(cursor.getInt(cursor
						.getColumnIndex("isdownload")));
				hasSelects.add(hasSelect);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return hasSelects;
	}

	/**
	 * 根据bookid删除下载好的书籍
	 * 
	 * @param bookid
	 * @return
	 */
	public boolean deleteDownLoadBook(String bookid) {
		// The result is false only when bookid fails StringUtil.isNotNull; an exception from
		// execSQL still leaves it true.
		boolean flage = true;
		if (StringUtil.isNotNull(bookid)) {
			try {
				String[] arg = { bookid };
				// No uid condition, so the book's rows are removed for every user.
				String sql = "delete from book_download where bookid = ?";
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			flage = false;
		}
		return flage;
	}
	
	public void insertProblemDown(String uid,String bookid,String endIndex,int isdownload) {
		try {
				String sql = "insert into book_download_problem(uid,bookid,bookid,endindex,isdownload) values (?,?,?,?,?)";
				Object[] obj = {uid,bookid,bookid,endIndex,isdownload};
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates endindex and isdownload for one user and book in the progress table; with no
	 * matching row nothing changes.
	 */
	public void updateProblemDown(String uid,String bookid,String endIndex,int isdownload) {
		try {
				String sql = "update book_download_problem set endindex=?,isdownload=? where uid= ? and bookid=?";
				Object[] args = {endIndex,isdownload,uid,bookid };
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes only the two size columns and leaves name, path and states untouched, with no
	 * existence check.
	 */
	public void updateDownLoadSize(String uid,DownLoadBook downloadBook) {
		try {
				String sql = "update book_download set downloadsize=?, fileSize=?  where uid= ? and bookid=?";
				Object[] args = {  downloadBook.getDownLoadSize()
						,downloadBook.getFileSize(),
						uid, downloadBook.getBookId() };
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
