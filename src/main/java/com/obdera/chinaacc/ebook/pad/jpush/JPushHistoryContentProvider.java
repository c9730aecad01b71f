/*
 * Serves one SQLite table, "jpush_history", to other components through a content provider
 * addressed by CONTENT_URI. onCreate builds the database helper at version 2; insert, query,
 * update and delete act only when the URI equals CONTENT_URI exactly, and otherwise return null or
 * 0. Insert fills in a default date, package and state before writing. Query shows only the
 * current package's rows unless a selection is given. Writes notify observers.
 */
package com.obdera.chinaacc.ebook.pad.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.frame.jpush.ui.JPushHistoryDbHelper;

/**
 * 记录极光推送历史持久化类
 */
public class JPushHistoryContentProvider extends ContentProvider {

	/**
	 * uri
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.obdera.chinaacc.ebook.pad.jpush.history");
	private static JPushHistoryContentProvider instance;
	/** 数据库辅助类对象dbHelper */
	private JPushHistoryDbHelper dbHelper;
	/** 数据库版本号 */
	private int dbVersion = 2;

	@Override
	public boolean onCreate() {
		// Only the first provider created is kept in the static field; later instances leave it
		// unchanged.
		if (instance == null) {
			instance = this;
		}
		dbHelper = new JPushHistoryDbHelper(getContext(), dbVersion);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// The match is exact, so a row URI such as the one insert returns matches nothing and
		// deletes 0 rows.
		if (CONTENT_URI.equals(uri)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			count = db.delete("jpush_history", selection,
					selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(CONTENT_URI,
						null);
			}
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Returns the same type for every URI, including ones the other methods reject.
		return "vnd.android.cursor.dir/jpush";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		// values must be non-null, because containsKey is called on it directly.
		if (CONTENT_URI.equals(uri)) {
			// 检查时间是否存在
			if (values.containsKey("date") == false) {
				values.put("date", System.currentTimeMillis());
			}
			// 检查包名是否存在
			if (values.containsKey("package") == false) {
				values.put("package", getContext().getPackageName());
			}
			// 检查状态是否存在
			if (values.containsKey("state") == false) {
				values.put("state", false);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 on failure, which leads to the exception below.
			long rowId = db.insert("jpush_history",
					"query", values);
			if (rowId > 0) {
				// For example, row id 7 gives CONTENT_URI with "/7" appended.
				resultUri = Uri.withAppendedPath(CONTENT_URI,
						String.valueOf(rowId));
			}
			if (rowId < 0) {
				throw new IllegalArgumentException("Unknown Uri");
			}
			getContext().getContentResolver().notifyChange(resultUri, null);
		}
		return resultUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		if (CONTENT_URI.equals(uri)) {
			// Rebuilds the helper if it is missing, so a query can still open the database.
			if (dbHelper == null) {
				dbHelper = new JPushHistoryDbHelper(getContext(), dbVersion);
			}
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// A null selection limits the result to this package's rows; any explicit selection is
			// used as given, with no package filter.
			if (selection == null) {
				selection = "package=?";
				selectionArgs = new String[] { getContext().getPackageName() };
			}
			c = db.query("jpush_history", projection,
					selection, selectionArgs, null, null, sortOrder);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		if (CONTENT_URI.equals(uri)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			count = db.update("jpush_history", values,
					selection, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(CONTENT_URI,
						null);
			}
		}
		return count;
	}

}
