/*
 * Exposes the QZ_MEMBER_EBOOK table of the shared database through content URIs. The bare table
 * path addresses the whole table, and the table path plus a numeric segment addresses one record.
 * Each operation first makes sure the database field holds an open handle from DatabaseManager. It
 * then uses the URI match code to choose a table-wide or single-record statement.
 */
package com.obdera.chinaacc.ebook.pad.exam.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.obdera.frame.db.DatabaseManager;

public class ExamEbookProvider extends ContentProvider {
	// 内容提供者的authority
	private static final String authority = "com.obdera.chinaacc.ebook.pad.exam.ebook";
	private static final String paper_uploadCacheTable = "QZ_MEMBER_EBOOK";
	private static final int paper_uploadCacheTableCode1 = 1;
	private static final int paper_uploadCacheTableCode2 = 2;
	/** 表的uri */
	public static final Uri memberEbookUri = Uri.parse("content://" + authority
			+ "/" + paper_uploadCacheTable);
	/** 文件夹的uri */
	public static final Uri memberEbookDirUri = Uri.parse("content://"
			+ authority + "/" + paper_uploadCacheTable + "/");
	/**
	 * Maps the table path to code 1 and the table path followed by digits (the # wildcard) to code
	 * 2. Any other URI is NO_MATCH, which getType answers with null and the other methods reject.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(authority, paper_uploadCacheTable,
				paper_uploadCacheTableCode1);
		uriMatcher.addURI(authority, paper_uploadCacheTable + "/#",
				paper_uploadCacheTableCode2);
	}
	/**
	 * Fetched lazily by each operation and fetched again whenever it has been closed, so a stale
	 * handle is replaced before use.
	 */
	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {
		if (database == null || !database.isOpen()) {
			database = DatabaseManager.getInstance().getDatabase();
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(paper_uploadCacheTable);
		String[] whereArgs2;
		switch (uriMatcher.match(uri)) {
		case paper_uploadCacheTableCode1:
			whereArgs2 = whereArgs;
			break;
		case paper_uploadCacheTableCode2:
			// For a numbered URI such as .../QZ_MEMBER_EBOOK/5, path segment 1 is "5". It is
			// quoted as a SQL literal and combined with the caller's where clause as ebookID =
			// '5'.
			qb.appendWhere("ebookID = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			whereArgs2 = whereArgs;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Cursor c = qb.query(database, projection, where, whereArgs2, null, null,
				sortOrder);
		return c;
	}

	// 把uri中的id追加到查询参数末尾
	private String[] appendPathId(Uri uri, String[] whereArgs2) {
		// Builds a new array one longer than the caller's, so a null list becomes a single-element
		// array. For example, ["x"] with URI .../7 gives ["x", "7"], matching the trailing "_id =
		// ?" that delete and update add.
		int count = whereArgs2 == null ? 0 : whereArgs2.length;
		String[] result = new String[count + 1];
		if (whereArgs2 != null) {
			System.arraycopy(whereArgs2, 0, result, 0, count);
		}
		result[count] = uri.getPathSegments().get(1);
		return result;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case paper_uploadCacheTableCode1:
			return "vnd.android.cursor.dir/upload";

		case paper_uploadCacheTableCode2:
			return "vnd.android.cursor.item/upload";

		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the table URI accepts inserts, since the new row id comes from the database.
		if (uriMatcher.match(uri) != paper_uploadCacheTableCode1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (database == null || !database.isOpen()) {
			database = DatabaseManager.getInstance().getDatabase();
		}
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		long rowID = database.insert(paper_uploadCacheTable, null, values);
		// SQLiteDatabase.insert returns -1 on failure, so any non-positive id ends in the
		// SQLException below. On success, observers of the new row's URI are notified and that URI
		// is returned.
		if (rowID > 0) {
			Uri memberUri = ContentUris.withAppendedId(memberEbookDirUri,
					rowID);
			getContext().getContentResolver().notifyChange(memberUri, null);
			return memberUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		if (database == null || !database.isOpen()) {
			database = DatabaseManager.getInstance().getDatabase();
		}

		switch (uriMatcher.match(uri)) {
		case paper_uploadCacheTableCode1:
			count = database.delete(paper_uploadCacheTable, selection,
					selectionArgs);
			break;
		case paper_uploadCacheTableCode2:
			// Narrows the selection by _id, so "x = ?" becomes "x = ? and _id = ?". The id is then
			// appended as the last argument, keeping placeholders and arguments aligned.
			selection = (selection == null ? "" : selection + " and ") + "_id = ?";
			selectionArgs = appendPathId(uri, selectionArgs);
			count = database.delete(paper_uploadCacheTable, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		if (database == null || !database.isOpen()) {
			database = DatabaseManager.getInstance().getDatabase();
		}
		switch (uriMatcher.match(uri)) {
		case paper_uploadCacheTableCode1:
			count = database.update(paper_uploadCacheTable, values, selection,
					selectionArgs);
			break;
		case paper_uploadCacheTableCode2:
			selection = (selection == null ? "" : selection + " and ") + "_id = ?";
			selectionArgs = appendPathId(uri, selectionArgs);
			count = database.update(paper_uploadCacheTable, values, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers of the given URI are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (uriMatcher.match(uri) != paper_uploadCacheTableCode1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (database == null || !database.isOpen()) {
			database = DatabaseManager.getInstance().getDatabase();
		}
		int numValues = 0;
		// All inserts share one transaction. If anything throws before setTransactionSuccessful,
		// including a null values array, endTransaction rolls back every row.
		database.beginTransaction();
		try {
			numValues = values.length;
			for (int i = 0; i < numValues; i++) {
				ContentValues v;
				if (values[i] != null) {
					v = new ContentValues(values[i]);
				} else {
					v = new ContentValues();
				}
				database.insert(paper_uploadCacheTable, null, v);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns the number of entries supplied, not the number of inserts that succeeded.
		return numValues;
	}
}
