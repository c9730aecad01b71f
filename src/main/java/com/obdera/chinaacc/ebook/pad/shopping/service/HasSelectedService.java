/*
 * Manages the local shopping cart in shopp_cart, a table with no user column, so every method acts
 * on one cart shared by all users. Reads turn rows into HasBookSelected objects, a count, or a
 * comma-joined id string; writes add, delete or clear rows keyed by bookid. The id string from
 * selectBookid can be checked by disposeBookid against a list of ids, removing cart entries not
 * found there. Each method reopens the database through DBHelper when it is closed and prints
 * caught exceptions.
 */
package com.obdera.chinaacc.ebook.pad.shopping.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.shopping.entity.HasBookSelected;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HasSelectedService {
	private SQLiteDatabase db;

	public HasSelectedService(Context context) {
		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * 跟取学生购物车的书籍
	 * 
	 * @return
	 */
	public List<HasBookSelected> selectHas() {
		String sql = "select * from shopp_cart";
		Cursor cursor = null;
		List<HasBookSelected> hasSelects = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty cart yields null, not an empty list.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			hasSelects = new ArrayList<HasBookSelected>();
			do {
				HasBookSelected hasSelect = new HasBookSelected();
				hasSelect.setBookShopId(cursor.getString(cursor
						.getColumnIndex("bookid")));
				hasSelect.setBookShopName(cursor.getString(cursor
						.getColumnIndex("bookname")));
				hasSelect.setBookShopPrice(cursor.getString(cursor
						.getColumnIndex("bookprice")));
				hasSelect.setBookShopImage(cursor.getString(cursor
						.getColumnIndex("bookimage")));
				hasSelects.add(hasSelect);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return hasSelects;
	}

	/**
	 * 学生购物车中书籍数量
	 * 
	 * @return
	 */
	public int selectHasNum() {
		// count(*) always returns one row, so an empty cart reads as 0.
		String sql = "select count(*) as num from shopp_cart";
		Cursor cursor = null;
		int count = 0;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		}
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("num"));
		}
		cursor.close();
		return count;
	}

	/**
	 * 向购物车添加书籍
	 * 
	 * @param bookid
	 * @param bookName
	 * @param bookPrice
	 * @param picPath
	 */
	public void insertHas(String bookid, String bookName, String bookPrice,
			String picPath) {
		// The bookid check keeps at most one cart row per book; a second insert with the same id
		// is ignored.
		if (!selectBook(bookid)) {
			try {
				String sql = "insert into shopp_cart(bookid,bookname,bookprice,bookimage) values (?,?,?,?)";
				Object[] obj = { bookid, bookName, bookPrice, picPath };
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
	 * 根据id查看购物车某本书是否存在
	 * 
	 * @param bookid
	 * @return
	 */
	public boolean selectBook(String bookid) {
		boolean has = false;
		String[] arg = { bookid };
		String sql = "select * from shopp_cart where bookid=?";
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
	 * 根据bookid从购物车删除书籍
	 * 
	 * @param bookid
	 * @return
	 */
	public boolean deleteHas(String bookid) {
		boolean flage = true;
		// Returns false both for an id that fails StringUtil.isNotNull and for a failed delete.
		if (StringUtil.isNotNull(bookid)) {
			try {
				String[] arg = { bookid };
				String sql = "delete from shopp_cart where bookid = ?";
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
				flage = false;
			}
		} else {
			flage = false;
		}
		return flage;
	}

	/**
	 * 删除购物车选中的多本本图书
	 * 
	 * @param bookIds
	 */
	public void deleteHasBooks(List<String> bookIds) {
		// Each id is deleted on its own through deleteHas and the individual results are dropped.
		if (bookIds != null && !bookIds.isEmpty()) {
			for (String bookId : bookIds) {
				deleteHas(bookId);
			}
		}
	}

	/**
	 * 清空购物车
	 */
	public void deleteHasSelect() {
		try {
			String[] arg = {};
			String sql = "delete from shopp_cart";
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跟取购物车中的所有bookid
	 * 
	 * @return
	 */
	public String selectBookid() {
		String selectBooid = "";
		String sql = "select bookid from shopp_cart";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return selectBooid;
		}
		// For rows "3" and "7" this builds "3,7," and the trim below turns it into "3,7"; an empty
		// cart returns "".
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				selectBooid = selectBooid
						+ cursor.getString(cursor.getColumnIndex("bookid"))
						+ ",";
			} while (cursor.moveToNext());
		}
		if (selectBooid.length() > 0 && selectBooid.endsWith(",")) {
			selectBooid = selectBooid.substring(0, selectBooid.length() - 1);
		}
		cursor.close();
		return selectBooid;
	}

	/**
	 * 从购物车删除不在netIds中的书籍
	 * 
	 * @param netIds
	 * @param selectIds
	 * @return 是否有书籍被删除
	 */
	public boolean disposeBookid(List<String> netIds, String selectIds) {
		boolean falge = false;
		// Nothing is deleted when netIds is null or selectIds fails StringUtil.isNotNull.
		if (netIds != null && StringUtil.isNotNull(selectIds)) {
			try {
				String[] selectids = selectIds.split(",");
				for (int i = 0; i < selectids.length; i++) {
					// With netIds ["3"] and selectIds "3,7", id 7 is not found, so it is deleted
					// and the result becomes true.
					if (!isHave(netIds, selectids[i])) {
						deleteHas(selectids[i]);
						falge = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return falge;
	}

	/**
	 * 判断列表中是否有包含该字符串的项
	 * 
	 * @param strs
	 * @param str
	 * @return
	 */
	public static boolean isHave(List<String> strs, String str) {
		// Uses containment rather than equality: any entry that contains str as a substring
		// counts, so "3" is found in ["37"].
		boolean flag = false;
		for (int i = 0; i < strs.size(); i++) {
			if (strs.get(i).indexOf(str) != -1) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 根据bookid从图书表查询书籍，存在则加入购物车
	 * 
	 * @param bookid
	 * @return
	 */
	public boolean selectHasSelect(String bookid) {
		boolean has = false;
		String[] arg = { bookid };
		String sql = "select * from book where bookid=?";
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
		// The loop keeps only the last matching row's values, and exactly one cart insert follows;
		// the bookurl value becomes the cart image.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			String bookid_has, bookname_has, bookprice_has, bookurl_has;
			do {
				bookid_has = cursor.getString(cursor
						.getColumnIndex("bookid"));
				bookname_has = cursor.getString(cursor
						.getColumnIndex("bookname"));
				bookprice_has = cursor.getString(cursor
						.getColumnIndex("bookprice"));
				bookurl_has = cursor.getString(cursor
						.getColumnIndex("bookurl"));
			} while (cursor.moveToNext());
			insertHas(bookid_has, bookname_has, bookprice_has, bookurl_has);
			// True whenever the book table has the id, even if insertHas skipped it because the
			// book was already in the cart.
			has = true;
		}
		cursor.close();
		return has;
	}
}
