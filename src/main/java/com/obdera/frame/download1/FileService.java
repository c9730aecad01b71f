/*
 * Stores each download thread's progress as rows in the download_temp table, keyed by download
 * path and thread id, so a download can resume later. The constructor opens a writable database
 * that all methods share until close is called. save inserts the first rows for a path, update
 * then overwrites one thread's length in a row already inserted, getData reads the rows back as a
 * thread-id-to-length map, and delete removes them all.
 */
package com.obdera.frame.download1;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载的业务bean 该类专门用于操作数据库的记录
 */
public class FileService {

	private SQLiteDatabase db;

	public FileService(Context context) {
		DBOpenHelper openHelper = new DBOpenHelper(context);
		db = openHelper.getWritableDatabase();
	}

	public void close() {
		// The guard lets close be called more than once without touching an already closed
		// database.
		if (db != null && db.isOpen())
			db.close();
	}

	/**
	 * 获取每条线程已经下载的文件长度
	 * 
	 * @param path
	 * @return
	 */
	public Map<Integer, Integer> getData(String path) {
		Cursor cursor = null;
		// Query errors are printed and swallowed, so a failure returns an empty or partial map
		// rather than throwing.
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		try {
			String sql = "select threadid, downlength from download_temp where downpath=?";
			cursor = db.rawQuery(sql, new String[]{path});
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 保存每条线程已经下载的文件长度
	 * 
	 * @param path
	 * @param map
	 */
	public void save(String path, Map<Integer, Integer> map) {
		// All inserts commit together; if any fails, setTransactionSuccessful is skipped and
		// endTransaction rolls back every row.
		db.beginTransaction();
		try {
			String sql = "insert into download_temp(downpath, threadid, downlength) values(?,?,?)";
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(sql,
						new Object[]{path, entry.getKey(), entry.getValue()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 实时更新每条线程已经下载的文件长度
	 * 
	 * @param path
	 * @param threadId
	 * @param pos
	 */
	public void update(String path, int threadId, int pos) {
		try {
			// This changes only a row that save already inserted; with no matching path and thread
			// id, nothing is written.
			db.execSQL("update download_temp set downlength=? where downpath=? and threadid=?",
					new Object[]{pos, path, threadId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当文件下载完成后，删除对应的下载记录
	 * 
	 * @param path
	 */
	public void delete(String path) {
		try {
			// This removes the rows of every thread for the path in one statement.
			db.execSQL("delete from download_temp where downpath=?",
					new Object[]{path});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
