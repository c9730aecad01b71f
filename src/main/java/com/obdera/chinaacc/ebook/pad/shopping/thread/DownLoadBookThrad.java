/*
 * Inserts a list of download-book records for one uid inside a single transaction on the shared
 * DBHelper database, then reports the outcome through the handler. Message 30 is sent after a
 * non-empty list is inserted, and 31 when the list is null or empty.
 */
package com.obdera.chinaacc.ebook.pad.shopping.thread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.pad.shopping.service.DownLoadBookService;
import com.obdera.frame.db.DBHelper;

import java.util.List;

public class DownLoadBookThrad implements Runnable {

	private Handler handler = null;
	private List<DownLoadBook> bookList = null;
	private String uid = "";
	private Context context = null;
	private DownLoadBookService downLoadService = null;
	/**
	 * 数据库连接
	 */
	private SQLiteDatabase db;

	public DownLoadBookThrad(Context _context, Handler _handler,
			List<DownLoadBook> _bookList, String _uid) {
		this.context = _context;
		handler = _handler;
		bookList = _bookList;
		uid = _uid;

		downLoadService = new DownLoadBookService(context);
		db = DBHelper.getInstance().getDatabase();
	}

	@Override
	public void run() {
		if (bookList != null && bookList.size() > 0) {
			// Grouping every insertDown call in one transaction lets the rows commit together.
			db.beginTransaction();
			for (DownLoadBook book : bookList) {
				downLoadService.insertDown(uid, book);
			}
			db.setTransactionSuccessful();
			db.endTransaction();

			// Sent only after endTransaction, so the receiver runs after the transaction has
			// closed.
			handler.sendEmptyMessage(30);
		} else {
			handler.sendEmptyMessage(31);
		}
	}

}
