/*
 * Stores rows of the moreapp table and reads them back as MoreAppInfo objects through a database
 * handle taken from DBHelper. hasApp and isSelectApp answer existence questions, insertApp and
 * updateApp write one entry keyed by appId, and selectThree and selectApps return entries sorted
 * by orderShow from highest to lowest. Each method reopens the handle if it has been closed.
 * Exceptions are printed and swallowed, so failed writes are silent and failed reads look like
 * missing data.
 */
package com.obdera.chinaacc.ebook.pad.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MoreAppService {
	/**
	 * Shared handle from the DBHelper singleton; each method fetches a new one if this one has
	 * been closed.
	 */
	private SQLiteDatabase db = null;

	public MoreAppService(Context context) {
		db = DBHelper.getInstance().getDatabase();
	}

	// 查询是否有app
	public boolean hasApp() {
		boolean has = false;
		String sql = "select * from moreapp";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null cursor means the query threw, which is reported as no apps.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				has = true;
			}
			cursor.close();
		}
		return has;
	}

	/**
	 * True when some row has this appId; a failed query leaves cursor null and gives false.
	 */
	public boolean isSelectApp(String appid) {
		boolean has = false;
		String[] arg = { appid };
		String sql = "select * from moreapp where appId=?";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				has = true;
			}
			cursor.close();
		}
		return has;
	}

	public void insertApp(MoreAppInfo app) {
		try {
			String sql = "insert into moreapp(appId,packageName,appName,appNameRecommend,platForm,"
					+ "siteName,downloadLink,appUrl,orderShow)"
					+ " values (?,?,?,?,?,?,?,?,?)";
			// Nine values in the order of the nine columns above; getPlatform fills platForm and
			// getDownloadlink fills downloadLink.
			Object[] obj = { app.getAppId(), app.getPackageName(),
					app.getAppName(), app.getAppNameRecommend(),
					app.getPlatform(), app.getSiteName(),
					app.getDownloadlink(), app.getAppUrl(), app.getOrderShow() };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateApp(MoreAppInfo app) {
		try {
			String sql = "update moreapp set appId=?,packageName=?,appName=?,appNameRecommend=?,"
					+ "platForm=?,siteName=?,downloadLink=?,appUrl=?,orderShow=? where appId=?";
			// getAppId appears twice: first as the new appId value in SET, then as the WHERE
			// match, so the row is found by its current id and that id is written back unchanged.
			Object[] args = { app.getAppId(), app.getPackageName(),
					app.getAppName(), app.getAppNameRecommend(),
					app.getPlatform(), app.getSiteName(),
					app.getDownloadlink(), app.getAppUrl(), app.getOrderShow(),
					app.getAppId() };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at most three entries, highest orderShow first; the result is null rather than empty
	 * when the query throws or finds no rows.
	 */
	public List<MoreAppInfo> selectThree() {
		List<MoreAppInfo> list = null;
		String sql = "select * from moreapp order by orderShow desc limit 3";
		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			// list is still null here, so a failed query returns null.
			return list;
		}
		// Checking moveToFirst as well as the count makes sure the do-while starts on a valid row;
		// each row is then copied column by column into a new MoreAppInfo.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			list = new ArrayList<MoreAppInfo>();
			do {
				MoreAppInfo app = new MoreAppInfo();
				app.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
				app.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				app.setAppName(cursor.getString(cursor
						.getColumnIndex("appName")));
				app.setAppNameRecommend(cursor.getString(cursor
						.getColumnIndex("appNameRecommend")));
				app.setPlatform(cursor.getString(cursor
						.getColumnIndex("platForm")));
				app.setSiteName(cursor.getString(cursor
						.getColumnIndex("siteName")));
				app.setDownloadlink(cursor.getString(cursor
						.getColumnIndex("downloadLink")));
				app.setAppUrl(cursor.getString(cursor.getColumnIndex("appUrl")));
				// orderShow is read as an int, the same value both queries sort by.
				app.setOrderShow(cursor.getInt(cursor
						.getColumnIndex("orderShow")));
				list.add(app);
			} while (cursor.moveToNext());
		}
		// Closed whether or not any rows were read, so the cursor is never left open.
		cursor.close();
		return list;
	}

	/**
	 * Same row mapping as selectThree but with no limit, so every stored entry is returned; it is
	 * null when the query throws or the table is empty.
	 */
	public List<MoreAppInfo> selectApps() {
		List<MoreAppInfo> list = null;
		String sql = "select * from moreapp order by orderShow desc";
		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		// Column names here must match those written by insertApp, or getColumnIndex will not find
		// the column.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			list = new ArrayList<MoreAppInfo>();
			do {
				MoreAppInfo app = new MoreAppInfo();
				app.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
				app.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				app.setAppName(cursor.getString(cursor
						.getColumnIndex("appName")));
				app.setAppNameRecommend(cursor.getString(cursor
						.getColumnIndex("appNameRecommend")));
				app.setPlatform(cursor.getString(cursor
						.getColumnIndex("platForm")));
				app.setSiteName(cursor.getString(cursor
						.getColumnIndex("siteName")));
				app.setDownloadlink(cursor.getString(cursor
						.getColumnIndex("downloadLink")));
				app.setAppUrl(cursor.getString(cursor.getColumnIndex("appUrl")));
				app.setOrderShow(cursor.getInt(cursor
						.getColumnIndex("orderShow")));
				list.add(app);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
}
