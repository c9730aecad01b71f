/*
 * Stores and reads push messages in the msg_push table of the shared database from DBHelper, and
 * uses the message column as a read flag: 0 when inserted and counted as unread, 1 after marking.
 * Each method first reopens the handle from DBHelper if it has been closed, then runs its
 * statement. Database errors are printed and swallowed, so callers get no exception, only a zero
 * count or a null list.
 */
package com.obdera.chinaacc.ebook.pad.push.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.push.entity.PushMsg;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 推送消息业务类<br>
 * 
 */
public class MsgService {

	/**
	 * Handle taken from DBHelper; each method replaces it with a fresh one when it finds it
	 * closed.
	 */
	private SQLiteDatabase db;

	public MsgService(Context context) {
		super();
		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * 添加推送消息
	 */
	public void insertPushMsg(String title) {
		String tableName = "msg_push";
		ContentValues c = new ContentValues();
		c.put("updateTime", DateUtil.getString(new Date()));
		c.put("title", title);
		// New rows start unread, so they count toward selectPushMsgsCount until updatePushHistory
		// runs.
		c.put("message", "0");

		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.insert(tableName, null, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将所有消息标记为已读
	 */
	public void updatePushHistory() throws Exception {
		ArrayList<PushMsg> pushMsgs = selectPushMsgs();
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			for (int i = 0; i < pushMsgs.size(); i++) {
				// Rows are matched by title plus updateTime, so every stored row sharing both
				// values is marked together.
				Object[] arg = { pushMsgs.get(i).getTitle(),
						pushMsgs.get(i).getUpdateTime() };
				String sql = "update msg_push set message = 1 where title=? and updateTime=?";
				db.execSQL(sql, arg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询未读消息数量
	 */
	public int selectPushMsgsCount() {
		String sql = "select _id from msg_push where message=0";
		int count = 0;
		Cursor cur;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cur = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		}
		count = cur.getCount();
		cur.close();
		return count;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or the query fails; rows come
	 * ordered descending by the stored updateTime text.
	 */
	public ArrayList<PushMsg> selectPushMsgs() {
		ArrayList<PushMsg> pushMsgs = null;
		String sql = "select title,message,updateTime from msg_push order by updateTime desc";
		Cursor cur;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cur = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return pushMsgs;
		}

		if (cur.getCount() > 0) {

			if (cur.moveToFirst()) {
				pushMsgs = new ArrayList<PushMsg>();
				do {
					PushMsg pushMsg = new PushMsg();
					pushMsg.setTitle(cur.getString(0));
					pushMsg.setMessage(cur.getString(1));
					pushMsg.setUpdateTime(cur.getString(2));
					pushMsgs.add(pushMsg);
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return pushMsgs;
	}
}
