/*
 * Reads and writes rows of the USER table through the mDB database handle, mapping rows into User
 * objects, name arrays, password strings or flags. Every method first reopens mDB from the
 * DBHelper singleton if it has been closed, then runs one query or statement. Failures while
 * opening or querying are printed and turned into a null, empty-string or false result, and most
 * write methods swallow their errors the same way. encryptPsw builds on hasPsw and updateUser,
 * checking and rewriting each row while its own cursor over the whole table is still open.
 */
package com.obdera.chinaacc.ebook.pad.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDiskIOException;

import com.obdera.chinaacc.ebook.pad.app.entity.User;
import com.obdera.frame.db.BaseDBService;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserService extends BaseDBService {

	public UserService(Context context) {
		super(context);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @return
	 */
	public User readUser(String userId) {
		User user = null;
		// A userId that StringUtil.isNotNull rejects skips the query entirely, and the method
		// returns null.
		if (StringUtil.isNotNull(userId)) {
			String sql = "select _id,UserName,UserPsw from USER where _id = ?";
			Cursor cursor = null;
			try {
				// mDB may have been closed elsewhere; reopening it here keeps rawQuery from
				// running on a closed database, and the same check starts every method below.
				if (!mDB.isOpen()) {
					mDB = DBHelper.getInstance().getDatabase();
				}
				cursor = mDB.rawQuery(sql, new String[] { userId });
			} catch (Exception e) {
				e.printStackTrace();
				// A failed open or query returns null before any cursor exists, so there is
				// nothing to close.
				return user;
			}
			// Only the first matching row is used, and columns are read by position 0, 1 and 2 to
			// match the select list.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				user = new User();
				user.setUid(cursor.getString(0));
				user.setName(cursor.getString(1));
				user.setPsw(cursor.getString(2));
			}
			cursor.close();
		}
		return user;
	}

	/**
	 * 获取所有用户名称
	 * 
	 * @return
	 */
	public String[] readUserNames() {
		String[] array = null;
		String sql = "select _id,UserName,UserPsw from USER";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return array;
		}
		// The array is sized from getCount, so 3 rows give length 3 and each moveToNext fills the
		// next slot; an empty table yields null rather than an empty array.
		int count = cursor.getCount();
		if (count > 0 && cursor.moveToFirst()) {
			int i = 0;
			array = new String[count];
			do {
				array[i] = cursor.getString(1);
				i++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return array;
	}

	public List<User> readUsers() {
		List<User> list = null;
		String sql = "select _id,UserName,UserPsw from USER";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		// No rows gives null rather than an empty list, so callers must check for null before
		// iterating.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			list = new ArrayList<User>();
			do {
				User user = new User();
				user.setUid(cursor.getString(0));
				user.setName(cursor.getString(1));
				user.setPsw(cursor.getString(2));
				list.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取用户密码
	 * 
	 * @param userName
	 * @return
	 */
	public String readPsw(String userName) {
		// The empty string is the result both when no row has this name and when the query fails.
		String password = "";
		String sql = "select _id,UserPsw from USER where UserName = ?";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, new String[] { userName });
		} catch (Exception e) {
			e.printStackTrace();
			return password;
		}
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			// If several rows share a UserName, only the first returned row's password is read.
			password = cursor.getString(1);
		}
		cursor.close();
		return password;
	}

	public User readLastUser() {
		User user = null;
		// Sorting by LastLoginTime descending with limit 1 picks the row with the largest stored
		// LastLoginTime; an empty table gives null.
		String sql = "select _id,UserName,UserPsw from USER order by LastLoginTime desc limit 1";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return user;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			user = new User();
			user.setUid(cursor.getString(0));
			user.setName(cursor.getString(1));
			user.setPsw(cursor.getString(2));
		}
		cursor.close();
		return user;
	}

	/**
	 * 删除用户
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public boolean deleteUser(String userId) throws Exception {
		boolean flag = true;
		String sql = "_id= ?";
		String[] args = { userId };
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			// delete returns the number of removed rows, and zero means no row had this _id, which
			// makes the result false.
			int result = mDB.delete("User", sql, args);
			if (result == 0) {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return flag;
	}

	/**
	 * 判断是否具有用户
	 * 
	 * @param userId
	 * @return
	 */
	public boolean hasUser(String userId) {
		boolean flag = false;
		// A null id is swapped for an empty string before binding, because rawQuery does not
		// accept a null entry in its argument array.
		if (userId == null)
			userId = "";
		String sql = "select _id from USER where _id = ?";
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			Cursor cursor = mDB.rawQuery(sql, new String[] { userId });

			// Existence is decided by the row count alone, so the cursor is never moved.
			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 判断用户是否具有密码
	 * 
	 * @param userKey
	 * @return
	 * @throws Exception
	 */
	public boolean hasPsw(String userKey) throws Exception {
		boolean flag = false;
		String sql = "select _id,UserPsw from USER where _id = ?";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, new String[] { userKey });
		} catch (Exception e) {
			e.printStackTrace();
			return flag;
		}
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			// The column is looked up by name, and any stored value other than the empty string
			// counts as having a password.
			String psw = cursor.getString(cursor.getColumnIndex("UserPsw"));
			if (!"".equals(psw)) {
				flag = true;
			}
		}

		cursor.close();
		return flag;
	}

	/**
	 * 添加用户
	 * 
	 * @param userId
	 * @param name
	 * @param psw
	 */
	public void insertUser(String userId, String name, String psw) {
		try {
			String sql = "insert into USER(_id,UserName,UserPsw)  values (?,?,?)";
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			// Any SQL error, for example a constraint failure on insert, is only printed and never
			// reported to the caller.
			mDB.execSQL(sql, new String[] { userId, name, psw });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户的课程
	 * 
	 * @param userId
	 * @param CourseID
	 * @param CourseName
	 */
	public void updateCourse(String userId, String CourseID, String CourseName) {
		// The course is stored in the bookID and bookName columns; if userId matches no row,
		// nothing changes.
		String sql = "update USER set bookID =?, bookName = ? where _id = ?";
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			mDB.execSQL(sql, new String[] { CourseID, CourseName, userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户密码
	 * 
	 * @param userId
	 * @param psw
	 */
	public void updateUser(String userId, String psw) {
		// UserPsw is overwritten exactly as given; encryptPsw passes its encrypted text through
		// this method.
		String sql = "update USER set UserPsw =? where _id = ?";
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			mDB.execSQL(sql, new String[] { psw, userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户最后登录时间
	 * 
	 * @param uid
	 * @param lastLoginTime
	 */
	public void updateUserLastLoginTime(String uid, String lastLoginTime) {
		try {
			// The bind order must follow the placeholders, time first and id second.
			String[] args = { lastLoginTime, uid };
			String sql = "update USER set LastLoginTime = ? where _id = ?";
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			mDB.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加密密码
	 * 
	 * @param cdelKey
	 * @throws Exception
	 */
	public void encryptPsw(String cdelKey) throws SQLiteDiskIOException,
			SQLException, Exception {
		String sql = "select _id,UserPsw from USER";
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
		if (0 < cursor.getCount() && cursor.moveToFirst()) {
			do {
				// _id is read as an int and turned back into a string so it can be passed to
				// hasPsw and updateUser.
				String userId = String.valueOf(cursor.getInt(cursor
						.getColumnIndex("_id")));
				String psw = cursor
						.getString(cursor.getColumnIndex("UserPsw"));
				// hasPsw re-queries this row so that only non-empty passwords are encrypted, and
				// the update runs while this cursor is still open. Nothing marks a value as
				// already encrypted, so every call encrypts the currently stored text again.
				if (hasPsw(userId)) {
					updateUser(userId, AES.encrypt(cdelKey, psw));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public String selectUserId() {
		String userId = null;
		String sql = "select _id from USER order by LastLoginTime desc limit 1";
		Cursor cursor = null;
		try {
			if (!mDB.isOpen()) {
				mDB = DBHelper.getInstance().getDatabase();
			}
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return userId;
		}
		// moveToFirst already returns false on an empty result, so userId stays null when the
		// table has no rows.
		if (cursor.moveToFirst()) {

			if (0 < cursor.getCount()) {
				// 取出用户
				userId = cursor.getString(cursor.getColumnIndex("_id"));
			}
		}
		cursor.close();

		return userId;
	}

}
