/*
 * Reads and writes a user's bookshelf in the local SQLite database: the book_shelf table links a
 * uid to a bookid with visibility (isshow), purchase (isbuy), update time, close date and a
 * reminder tag, and book_download holds per-user download progress. List queries join book_shelf
 * to book and copy each row into a Book, and the purchased-shelf list also attaches that user's
 * DownLoadBook. Write methods often check for a row first with selectShelf, selectBook or
 * selectUserBook and then update, insert or delete. Every method shares the one db handle and
 * fetches it again from DBHelper if it has been closed. Most failures are printed and turned into
 * null, false, an empty string or a silent no-op.
 */
package com.obdera.chinaacc.ebook.pad.bookshelf.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.app.entity.BookClose;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用于显示书架(已购买),书城,书架(试读),书架(已购更新时间)，书架电子书删除，查询已购书，书籍的显示，关闭下载
 */
public class BookshelfService {
	
	// 数据库
	private SQLiteDatabase db = DBHelper.getInstance().getDatabase();

	/**
	 * The Context argument is not used; the db field has already been set from the DBHelper
	 * singleton when the instance was created.
	 */
	public BookshelfService(Context context) {

	}

	/**
	 * 书架的查询（已购买）
	 * 
	 * @param id
	 * @return
	 */
	public List<Book> selectBookShelf(String id) {

		// This stays null when the query throws or matches no rows, so callers get null rather
		// than an empty list and must check for it.
		List<Book> mList = null;

		// A row matches if it belongs to this uid or has a uid of a single space or NULL, so shelf
		// rows without an owner show up for every user; only visible rows (isshow '1') are
		// returned, newest updatetime first.
		String ssql = "select * from book as a  inner join  book_shelf as b on b.bookid = a.bookid where (b.uid =? or b.uid=' ' or b.uid is null)  and  b.isshow= '1' order by b.updatetime desc";

		String[] arg = { id };

		Cursor cursor;

		try {
			// The shared handle may have been closed elsewhere, so it is fetched again before each
			// query; the same guard is repeated before every statement in this class.
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);


		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// moveToFirst is checked as well as the count, so the do/while below only starts on a real
		// first row.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			mList = new ArrayList<Book>();

			do {

				Book book = new Book();
				// The bookid is kept in a local because it is also the key for the download lookup
				// further down.
				String bookid = cursor.getString(cursor.getColumnIndex("bookid"));
				book.setBookId(bookid);// 【String】书籍Id
				book.setBookMajorId(cursor.getString(cursor.getColumnIndex("bookmajorid")));// 【String】书籍专业ID
				book.setBookTopicId(cursor.getString(cursor.getColumnIndex("booktopicid")));// 【String】书籍类别ID
				book.setBookMajorName(cursor.getString(cursor.getColumnIndex("bookmajorname")));// 【String】书籍专业名称
				book.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));// 【String】书籍名称
				book.setBookUrl(cursor.getString(cursor.getColumnIndex("bookurl")));// 【String】书籍图片Url
				book.setBookAuthor(cursor.getString(cursor.getColumnIndex("bookauthor")));// 【String】书籍作者
				book.setBookIntroAuthor(cursor.getString(cursor.getColumnIndex("bookintroauthor")));// 【String】书籍作者介绍
				book.setBookPublisher(cursor.getString(cursor.getColumnIndex("bookpublisher")));// 【String】书籍出版社
				book.setBookPublishDate(cursor.getString(cursor.getColumnIndex("bookpublishdate")));// 【String】书籍日期
				book.setBookPage(cursor.getString(cursor.getColumnIndex("bookpage")));// 【String】书籍页码
				book.setBookContent(cursor.getString(cursor.getColumnIndex("bookcontent")));// 【String】书籍内容
				book.setBookInitPrice(cursor.getString(cursor.getColumnIndex("bookinitprice")));// 【String】书籍原价
				book.setBookPrice(cursor.getString(cursor.getColumnIndex("bookprice")));// 【String】书籍价格
				book.setBookRecommend(cursor.getString(cursor.getColumnIndex("bookrecommend")));// 【String】书籍推荐
				book.setBookCanUseCard(cursor.getInt(cursor.getColumnIndex("bookcanusecard")));// 【int】书籍参与学习卡，0不参与，1参与
				book.setBookOos(cursor.getInt(cursor.getColumnIndex("bookoos")));// 【int】书籍是否缺货，0有货，1缺货
				book.setBookIsbn(cursor.getString(cursor.getColumnIndex("bookisbn")));// 【String】书籍的isbn号
				book.setIsShow(cursor.getInt(cursor.getColumnIndex("isshow")));// 【int】0删除，1不删除
				book.setIsBuy(cursor.getInt(cursor.getColumnIndex("isbuy")));// 【int】书籍是否购买，0免费，1购买

				// This runs one more query per shelf row against book_download for the same bookid
				// and uid; the Book gets null when that user has no download row.
				book.setDownLoadBook(selectDownBook(bookid, id));

				mList.add(book);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mList;
	}



	/**
	 * 书架的查询（试读）
	 * 
	 * @return
	 */
	public List<Book> selectBookShelfFree() {
		
		List<Book> mList = null;
		
		// No uid is bound, so visible trial rows (isbuy '0') of every uid are returned, unlike the
		// purchased-shelf query above.
		String ssql = "select * from book as a  inner join  book_shelf as b on b.bookid = a.bookid where b.isbuy='0' and  b.isshow= '1' order by b.updatetime desc";
		
		Cursor cursor = null;
		
		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			// The args are null because this SQL has no placeholders.
			cursor = db.rawQuery(ssql, null);

		} catch (Exception e) {
			e.printStackTrace();
			// mList is still null at this point, so a failed query gives null, the same as an
			// empty result.
			return mList;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			
			mList = new ArrayList<Book>();
			
			do {
				
				Book book = new Book();
				String bookid = cursor.getString(cursor.getColumnIndex("bookid"));
				book.setBookId(bookid);// 【String】书籍Id
				book.setBookMajorId(cursor.getString(cursor.getColumnIndex("bookmajorid")));// 【String】书籍专业ID
				book.setBookTopicId(cursor.getString(cursor.getColumnIndex("booktopicid")));// 【String】书籍类别ID
				book.setBookMajorName(cursor.getString(cursor.getColumnIndex("bookmajorname")));// 【String】书籍专业名称
				book.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));// 【String】书籍名称
				book.setBookUrl(cursor.getString(cursor.getColumnIndex("bookurl")));// 【String】书籍图片Url
				book.setBookAuthor(cursor.getString(cursor.getColumnIndex("bookauthor")));// 【String】书籍作者
				book.setBookIntroAuthor(cursor.getString(cursor.getColumnIndex("bookintroauthor")));// 【String】书籍作者介绍
				book.setBookPublisher(cursor.getString(cursor.getColumnIndex("bookpublisher")));// 【String】书籍出版社
				book.setBookPublishDate(cursor.getString(cursor.getColumnIndex("bookpublishdate")));// 【String】书籍日期
				book.setBookPage(cursor.getString(cursor.getColumnIndex("bookpage")));// 【String】书籍页码
				book.setBookContent(cursor.getString(cursor.getColumnIndex("bookcontent")));// 【String】书籍内容
				book.setBookInitPrice(cursor.getString(cursor.getColumnIndex("bookinitprice")));// 【String】书籍原价
				book.setBookPrice(cursor.getString(cursor.getColumnIndex("bookprice")));// 【String】书籍价格
				book.setBookRecommend(cursor.getString(cursor.getColumnIndex("bookrecommend")));// 【String】书籍推荐
				book.setBookCanUseCard(cursor.getInt(cursor.getColumnIndex("bookcanusecard")));// 【int】书籍参与学习卡，0不参与，1参与
				book.setBookOos(cursor.getInt(cursor.getColumnIndex("bookoos")));// 【int】书籍是否缺货，0有货，1缺货
				book.setBookIsbn(cursor.getString(cursor.getColumnIndex("bookisbn")));// 【String】书籍的isbn号
				book.setIsShow(cursor.getInt(cursor.getColumnIndex("isshow")));// 【int】0删除，1不删除
				book.setIsBuy(cursor.getInt(cursor.getColumnIndex("isbuy")));// 【int】书籍是否购买，0免费，1购买
				
				mList.add(book);
				
				
			} while (cursor.moveToNext());
		}
		cursor.close();

		return mList;
		
		
	}



	/**
	 * 查询书架中书籍 (书架(已购买)显示时间)
	 *
	 * 
	 * @return true表示存在，false表示不存在
	 */
	public boolean selectShelf(String bookid) {
		boolean b = false;

		String[] arg = { bookid };
		// The lookup is by bookid alone, so a row owned by any uid, or by none, counts as present.
		String ssql = "select * from book_shelf where bookid=? ";
		Cursor cursor;

		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);


		} catch (Exception e) {
			e.printStackTrace();
			return b;
		}

		// Only the row count matters; no columns are read, and false is also returned when the
		// query throws.
		if (cursor != null && cursor.getCount() > 0) {
			b = true;
		}
		cursor.close();
	
		return b;
	}
	
	
	/**
	 * Fetches the download record for one book and user; if several rows match, the loop
	 * overwrites book each time, so the last row wins, and null means no row.
	 */
	public DownLoadBook selectDownBook(String bookid,String uid){
		
		DownLoadBook book = null;

		String[] arg = { bookid,uid };
		String ssql = "select * from book_download where bookid =? and uid=?";
		Cursor cursor;

		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);

		} catch (Exception e) {
			e.printStackTrace();
			return book;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				// A new DownLoadBook is built on every pass, so only the fields of the final
				// matching row survive.
				book = new DownLoadBook();
				book.setBookId(cursor.getString(cursor.getColumnIndex("bookid")));
				book.setBookName(cursor.getString(cursor
						.getColumnIndex("bookname")));
				book.setDownLoadPath(cursor.getString(cursor
						.getColumnIndex("downloadurl")));
				book.setIsDownLoad(cursor.getInt(cursor
						.getColumnIndex("isdownload")));
				book.setDownLoadSize(cursor.getInt(cursor
						.getColumnIndex("downloadsize")));
				book.setLoadState(cursor.getInt(cursor
						.getColumnIndex("loadState")));
				book.setFileSize(cursor.getInt(cursor
						.getColumnIndex("fileSize")));

			} while (cursor.moveToNext());
		}
		cursor.close();

		return book;
	}

	/**
	 * 书籍加入书架 (书架(已购买)显示时间)
	 * 
	 * 首先查询bookid表示的书 是否已存在 如果存在将其改为显示即有 如果不存在 则插入
	 * @param id
	 * @param bookid
	 * @param time
	 * @param closeTime
	 */
	public void insertBookShelf(int isbuy, String id, String bookid, String time, String closeTime) {

		try {
			// selectShelf matches the bookid for any uid, so an existing row that belongs to
			// another user takes the update path too, and the update then reassigns it to id.
			if (selectShelf(bookid)) {// bookid存在
				// isSelectBookShelf is true for isshow '1' or '-1'; such a row is forced to isshow
				// '1'.
				if(isSelectBookShelf(bookid)){
					updateBookShelf("1", isbuy, id, bookid, closeTime);
					
				}else{
					// A row that was hidden (isshow not '1' or '-1') keeps its isshow value, so
					// re-adding it does not bring it back on the shelf; only isbuy, uid and close
					// time change.
					updateBookShelf(isbuy, id, bookid, closeTime);
					
				}
			} else {
				// A new row starts visible (isshow 1) with the caller's time as updatetime, which
				// is the sort key of the shelf lists.
				String sql = "insert into book_shelf(isshow,isbuy,uid,bookid,updatetime,closebookTime) values (?,?,?,?,?,?)";
				
				Object[] obj = { 1, isbuy, id, bookid, time, closeTime};
				
				if (!db.isOpen()) {
		            db = DBHelper.getInstance().getDatabase();
		        }
				
				db.execSQL(sql, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 书籍加入书架(专业书籍) 
	 * 
	 * 首先查询bookid表示的书 是否已存在 如果存在将其改为显示即有 如果不存在 则插入
	 * @param id
	 * @param bookid
	 * @param time
	 * @param closeTime
	 */
	public void insertBookShelf_Major(int isbuy, String id, String bookid, String time,
									  String closeTime) {

		try {
			if (selectShelf(bookid)) {// bookid存在
				// Unlike insertBookShelf, this always sets isshow to '1', so a hidden book becomes
				// visible again when added here.
				updateBookShelf("1", isbuy, id, bookid, closeTime);
			} else {
				String sql = "insert into book_shelf(isshow,isbuy,uid,bookid,updatetime,closebookTime) values (?,?,?,?,?,?)";
				
				Object[] obj = { 1, isbuy, id, bookid, time, closeTime};
				
				if (!db.isOpen()) {
		            db = DBHelper.getInstance().getDatabase();
		        }
				
				db.execSQL(sql, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 退出/切换时清除用户购买信息
	 * 
	 * @param id
	 */
	public void updateBookShelfCancel(String id) {

		// An empty uid returns at once, so the deletes below never run with an empty uid.
		if (StringUtil.isEmpty(id)) {
			return;
		}

		try {
			String[] arg = { id };
			String ssql = "delete from book_shelf where  uid =?";
			
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }
			
			db.execSQL(ssql, arg);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The download delete has its own try, so it still runs if the shelf delete fails.
		try {
			String[] arg = { id };
			String ssql = "delete from book_download where  uid =?";
			
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }
			
			db.execSQL(ssql, arg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 修改书籍点击阅读后的时间和isshow
	 * 
	 * (书架(已购买)显示时间)
	 * 
	 * @param isshow
	 * @param isbuy
	 * @param id
	 * @param bookid
	 */
	public void updateBookShelf(String isshow, int isbuy, String id, String bookid, String closeTime) {

		try {
			// The WHERE uses bookid only, so every row for that book, whatever its uid, gets the
			// new values and is reassigned to id; updatetime is left as it was.
			String sql = "update book_shelf set closebookTime= ?,isshow=?,isbuy=? ,uid=? where bookid=?";
			
			Object[] obj = { closeTime, isshow, isbuy, id, bookid };
			
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }
			
			db.execSQL(sql, obj);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 修改书籍点击阅读后的时间和isshow
	 * 
	 * (书架(试读)显示时间)
	 * 
	 * @param isbuy
	 * @param id
	 * @param bookid
	 */
	public void updateBookShelf( int isbuy, String id, String bookid, String closeTime) {

		try {
			// Same as the five-argument overload but isshow is not touched, so a row keeps its
			// current visibility.
			String sql = "update book_shelf set closebookTime=?,isbuy=? ,uid=? where bookid=?";
			
			Object[] obj = { closeTime, isbuy, id, bookid };
			
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }
			
			db.execSQL(sql, obj);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 批量删除用，修改书籍时的isshow(书架删除)
	 * 
	 * @param isShow
	 * @param bookid
	 */
	public boolean bookManager(String id, String bookid, int isShow) {
		boolean b = false;

		// The existence check is by bookid alone, while the update also needs the uid; b becomes
		// true once execSQL runs without error, whether or not a row for this uid changed.
		if (selectShelf(bookid)) {// 查询bookid是否存在
			try {
				String sql = "update book_shelf set isshow=?  where  bookid=? and uid=?";
				
				Object[] obj = { isShow, bookid,id };
				
				if (!db.isOpen()) {
		            db = DBHelper.getInstance().getDatabase();
		        }
				
				db.execSQL(sql, obj);
				b = true;
			} catch (SQLException e) {
				e.printStackTrace();
				b = false;
			}
		}
		return b;
	}

	/**
	 * 点击删除时，修改下载状态
	 * 
	 * @param id
	 */
	public void changBookDownLoad(String bookid,String id) {
		
		// The download row is reset only if this user has one, but the shelf row is hidden by the
		// bookManager call after this block in either case.
		if (selectBook(bookid,id)) {// 下载书籍，查询是否存在该书

			try {
				String sql = "update book_download set loadState=?,fileSize=?,downloadsize=?  where  bookid=? and uid=?";
				
				// loadState, fileSize and downloadsize are all set back to "0" so the book looks
				// not downloaded.
				Object[] obj = { "0", "0", "0", bookid, id };
				
				if (!db.isOpen()) {
		            db = DBHelper.getInstance().getDatabase();
		        }
				
				db.execSQL(sql, obj);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// 将书架中该书的isshow置为0
		bookManager(id, bookid, 0);

	}

	/**
	 * 查询下载的书是否存在
	 * 
	 * @param bookid
	 * @param id
	 * @return
	 */
	public boolean selectBook(String bookid,String id) {
		boolean b = false;

		String[] arg = { bookid,id };
		String ssql = "select * from book_download where bookid=? and uid=?";
		Cursor cursor;
		
		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return b;
		}

		// The count alone decides the result; the cursor is closed inside the null check.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				b = true;
			}
			cursor.close();
		}

		return b;
	}

	/**
	 * 查询已购书籍的id(书籍类别,点击书籍图片用)
	 * 
	 * @param id
	 * @return
	 */
	public String selectBookid(String id) {
		// An empty string means the query failed or the user has no purchased rows.
		String str = "";

		// Only purchased rows (isbuy '1') for this exact uid are used; visibility is not checked,
		// so hidden purchases are included.
		String ssql = "select bookid from book_shelf where uid =? and isbuy='1'";
		String[] arg = { id };
		Cursor cursor;

		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);

		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			do {

				// Ids are joined with a trailing comma on each one, e.g. rows "12", "34", "56"
				// give "12,34,56,".
				str = str + cursor.getString(cursor.getColumnIndex("bookid"))
						+ ",";

			} while (cursor.moveToNext());

			// The last trailing comma is cut off, turning "12,34,56," into "12,34,56".
			if (str.length() > 0 && str.endsWith(",")) {
				str = str.substring(0, str.length() - 1);
			}
		}
		cursor.close();
		return str;
	}

	/**
	 * 点击书城时查询是否购买
	 * 
	 * @param id
	 * @param bookid
	 * @return
	 */
	public boolean selectBookShop(String id, String bookid) {
		String ssql = "select isbuy from book_shelf where uid =? and bookid=?";
		String[] arg = { id, bookid };
		Cursor cursor;
		
		boolean b = false;
		
		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return b;
		}

		// Every matching row is checked, so the result is true if any row for this uid and bookid
		// has isbuy 1, and false when there are none.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			do {

				int isBuy = cursor.getInt(cursor.getColumnIndex("isbuy"));

				if (1 == isBuy) {
					b = true;

				}

			} while (cursor.moveToNext());

		}
		cursor.close();

		return b;
	}

	/**
	 * 书籍管理查询已购书籍
	 * 
	 * @param id
	 * @return
	 */
	public List<Book> selectBookBuyManager(String id) {

		List<Book> mList = null;

		// Only rows with this exact uid and isbuy '1' are listed; isshow is not filtered, so
		// hidden books appear here too, unlike selectBookShelf.
		String ssql = "select * from book as a  inner join  book_shelf as b on b.bookid = a.bookid where b.uid =? and b.isbuy='1'  order by b.updatetime desc";

		String[] arg = { id };

		Cursor cursor;

		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);


		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			mList = new ArrayList<Book>();

			do {

				Book book = new Book();
				book.setBookId(cursor.getString(cursor.getColumnIndex("bookid")));// 【String】书籍Id
				book.setBookMajorId(cursor.getString(cursor.getColumnIndex("bookmajorid")));// 【String】书籍专业ID
				book.setBookTopicId(cursor.getString(cursor
						.getColumnIndex("booktopicid")));// 【String】书籍类别ID
				book.setBookMajorName(cursor.getString(cursor
						.getColumnIndex("bookmajorname")));// 【String】书籍专业名称
				book.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));// 【String】书籍名称
				book.setBookUrl(cursor.getString(cursor.getColumnIndex("bookurl")));// 【String】书籍图片Url
				book.setBookAuthor(cursor.getString(cursor
						.getColumnIndex("bookauthor")));// 【String】书籍作者
				book.setBookIntroAuthor(cursor.getString(cursor
						.getColumnIndex("bookintroauthor")));// 【String】书籍作者介绍
				book.setBookPublisher(cursor.getString(cursor
						.getColumnIndex("bookpublisher")));// 【String】书籍出版社
				book.setBookPublishDate(cursor.getString(cursor
						.getColumnIndex("bookpublishdate")));// 【String】书籍日期
				book.setBookPage(cursor.getString(cursor.getColumnIndex("bookpage")));// 【String】书籍页码
				book.setBookContent(cursor.getString(cursor
						.getColumnIndex("bookcontent")));// 【String】书籍内容
				book.setBookInitPrice(cursor.getString(cursor
						.getColumnIndex("bookinitprice")));// 【String】书籍原价
				book.setBookPrice(cursor.getString(cursor
						.getColumnIndex("bookprice")));// 【String】书籍价格
				book.setBookRecommend(cursor.getString(cursor
						.getColumnIndex("bookrecommend")));// 【String】书籍推荐
				book.setBookCanUseCard(cursor.getInt(cursor
						.getColumnIndex("bookcanusecard")));// 【int】书籍参与学习卡，0不参与，1参与
				book.setBookOos(cursor.getInt(cursor.getColumnIndex("bookoos")));// 【int】书籍是否缺货，0有货，1缺货
				book.setBookIsbn(cursor.getString(cursor
						.getColumnIndex("bookisbn")));// 【String】书籍的isbn号
				book.setIsBuy(cursor.getInt(cursor.getColumnIndex("isbuy")));// 【int】书籍是否购买，0免费，1购买
				book.setIsShow(cursor.getInt(cursor.getColumnIndex("isshow")));

				mList.add(book);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return mList;
	}

	/**
	 * 书籍管理查询已通过试听的等书籍(只查试听书，不查专业书籍)
	 * 
	 * @param id
	 * @return
	 */
	public List<Book> selectBookTryManager(String id) {

		List<Book> mList = null;

		// Trial rows (isbuy '0') for this uid or with a blank or NULL uid are listed, including
		// hidden ones, since isshow is not part of the filter.
		String ssql = "select * from book as a  inner join  book_shelf as b on b.bookid = a.bookid where (b.uid =? or b.uid=' ' or b.uid is null) and b.isbuy='0'  order by b.updatetime desc";

		String[] arg = { id };

		Cursor cursor;

		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);


		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			mList = new ArrayList<Book>();

			do {

				Book book = new Book();
				book.setBookId(cursor.getString(cursor.getColumnIndex("bookid")));// 【String】书籍Id
				book.setBookMajorId(cursor.getString(cursor
						.getColumnIndex("bookmajorid")));// 【String】书籍专业ID
				book.setBookTopicId(cursor.getString(cursor
						.getColumnIndex("booktopicid")));// 【String】书籍类别ID
				book.setBookMajorName(cursor.getString(cursor
						.getColumnIndex("bookmajorname")));// 【String】书籍专业名称
				book.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));// 【String】书籍名称
				book.setBookUrl(cursor.getString(cursor.getColumnIndex("bookurl")));// 【String】书籍图片Url
				book.setBookAuthor(cursor.getString(cursor
						.getColumnIndex("bookauthor")));// 【String】书籍作者
				book.setBookIntroAuthor(cursor.getString(cursor
						.getColumnIndex("bookintroauthor")));// 【String】书籍作者介绍
				book.setBookPublisher(cursor.getString(cursor
						.getColumnIndex("bookpublisher")));// 【String】书籍出版社
				book.setBookPublishDate(cursor.getString(cursor
						.getColumnIndex("bookpublishdate")));// 【String】书籍日期
				book.setBookPage(cursor.getString(cursor.getColumnIndex("bookpage")));// 【String】书籍页码
				book.setBookContent(cursor.getString(cursor
						.getColumnIndex("bookcontent")));// 【String】书籍内容
				book.setBookInitPrice(cursor.getString(cursor
						.getColumnIndex("bookinitprice")));// 【String】书籍原价
				book.setBookPrice(cursor.getString(cursor
						.getColumnIndex("bookprice")));// 【String】书籍价格
				book.setBookRecommend(cursor.getString(cursor
						.getColumnIndex("bookrecommend")));// 【String】书籍推荐
				book.setBookCanUseCard(cursor.getInt(cursor
						.getColumnIndex("bookcanusecard")));// 【int】书籍参与学习卡，0不参与，1参与
				book.setBookOos(cursor.getInt(cursor.getColumnIndex("bookoos")));// 【int】书籍是否缺货，0有货，1缺货
				book.setBookIsbn(cursor.getString(cursor
						.getColumnIndex("bookisbn")));// 【String】书籍的isbn号
				book.setIsBuy(cursor.getInt(cursor.getColumnIndex("isbuy")));// 【int】书籍是否购买，0免费，1购买
				book.setIsShow(cursor.getInt(cursor.getColumnIndex("isshow")));

				mList.add(book);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return mList;
	}

	/**
	 * 批量删除书籍时修改isshow
	 * 
	 * @param id
	 * @param bookid
	 * @param isShow
	 */
	public void updateBook(String id, String bookid, int isShow) {
		try {
			// Unlike bookManager there is no existence check first; if no row matches uid and
			// bookid the statement changes nothing.
			String sql = "update book_shelf set isshow=? where uid=? and bookid=?";
			
			Object[] obj = { isShow, id, bookid };
			
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }
			
			db.execSQL(sql, obj);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询书架已购买的书籍数量
	 * 
	 * @param id
	 * @return
	 */
	public int selectCount(String id) {

		// Uses the same filter as selectBookShelf, so the number matches the size of that list;
		// count(*) returns exactly one row.
		String ssql = "select count(*) as num from book as a  inner join  book_shelf as b on b.bookid = a.bookid where (b.uid =? or b.uid=' ' or b.uid is null)  and  b.isshow= '1' order by b.updatetime desc";
		String[] arg = { id };
		Cursor cursor;

		int count = 0;
		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);

		} catch (Exception e) {
			e.printStackTrace();
			return count;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			// The count is read through the alias num; it stays 0 if the query fails.
			count = cursor.getInt(cursor.getColumnIndex("num"));
		}

		cursor.close();

		return count;

	}

	/**
	 * 查询是否书架上有书籍(已购买)
	 * 
	 * @param id
	 * @return
	 */
	public boolean isNollBookShelf(String id) {

		boolean isBool = false;

		// Same filter as selectBookShelf without ordering; one matching row is enough to return
		// true.
		String ssql = "select * from book as a  inner join  book_shelf as b on b.bookid = a.bookid where (b.uid =? or b.uid=' ' or b.uid is null)  and  b.isshow= '1' ";

		String[] arg = { id };

		Cursor cursor;

		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}

			cursor = db.rawQuery(ssql, arg);

		} catch (Exception e) {
			e.printStackTrace();
			return isBool;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			isBool = true;
		}

		cursor.close();

		return isBool;

	}

	/**
	 * 查询书架中书籍是否被删除(isshow=0表示删除,isshow=1表示书架中显示,isshow=-1表示书城中显示)
	 * 
	 * @param bookid
	 * @return false表示被删除，true书架 存在
	 */
	public boolean isSelectBookShelf(String bookid) {
		boolean isBool = false;

		// Matches rows for any uid; isshow '0' rows do not match and give false, as does a bookid
		// with no row.
		String sql = "select * from book_shelf  where bookid=? and (isshow= '1' or isshow='-1') ";
		String[] arg = { bookid };
		Cursor c = null;

		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}

			c = db.rawQuery(sql, arg);

		} catch (Exception e) {
			e.printStackTrace();
			return isBool;
		}

		if (c.getCount() > 0 && c.moveToFirst()) {
			isBool = true;
		}
		c.close();

		return isBool;
	}

	/**
	 * 说购书籍更新时间(书架(已购买)页面用)
	 */
	public void updateTime(String bookid) {
		try {
			// Nothing is written unless some shelf row holds this bookid.
			if (selectShelf(bookid)) {
				String time = DateUtil.getString(new Date());
				// Every row with this bookid, for any uid, gets the current time and becomes
				// visible, which moves it to the front of the shelf lists ordered by updatetime.
				String sql = "update book_shelf set updatetime=?,isshow=?  where bookid=?";
				Object[] obj = { time, "1", bookid };
				if (!db.isOpen()) {
		            db = DBHelper.getInstance().getDatabase();
		        }
				db.execSQL(sql, obj);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询书架中将到期的书籍
	 * 
	 * @param id
	 * @return
	 */
	public List<BookClose> selectCloseBookTime(String id) {

		List<BookClose> mList = null;

		// Only visible purchased rows for this uid whose closebookTag is a single space or NULL
		// are read; insterCloseTimeTag sets the tag to '1', which drops a book from later results.
		String ssql = "select * from book as a  inner join  book_shelf as b on b.bookid = a.bookid where b.uid =? and  b.isbuy= '1' and  b.isshow= '1' and (b.closebookTag=' ' or b.closebookTag is null) order by b.updatetime desc";
		String[] arg = { id };
		Cursor cursor;
		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);

		} catch (Exception e) {
			e.printStackTrace();

			return mList;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			mList = new ArrayList<BookClose>();
			
			do {

				// The list is created once any row matches, so it can come back empty when no book
				// falls in the day range, while null means no matching rows or a failed query.
				String closeTime = cursor.getString(cursor.getColumnIndex("closebookTime"));

				String date = DateUtil.getDateNoTime(new Date());

				// Rows whose close time is empty or the text "null" are skipped before the day
				// count is taken.
				if (!StringUtil.isEmpty(closeTime) && !"null".equals(closeTime)) {

					long countDay = AppUtil.countDay(date, closeTime);

					// Only counts from 1 to 9 are kept: a count of 9 is listed, while 10 or more
					// and 0 or less are skipped.
					if (countDay < 10 && countDay > 0) {

						BookClose book = new BookClose();
						book.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));// 书id
						book.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));// 书名称
						// The stored value is the day count as text, for example "3", not the
						// close date itself.
						book.setBookClostTime(String.valueOf(countDay));// 距离到期时间

						mList.add(book);
					}

				}

			} while (cursor.moveToNext());
		}
		cursor.close();

		return mList;
	}

	/**
	 * 到期时间tag
	 * 
	 * @param bookid
	 */
	public void insterCloseTimeTag(String id, String bookid) {
		try {
			// Setting the tag to '1' excludes this book from selectCloseBookTime, whose query only
			// accepts a blank or NULL tag.
			String sql = "update book_shelf set closebookTag='1' where uid=? and bookid=?";
			Object[] obj = { id, bookid };
			
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }
			
			db.execSQL(sql, obj);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询bookid对应的关闭时间
	 * 
	 * @param bookid
	 * @param uid
	 * @return
	 */
	public String selectBookidCloseTime(String bookid, String uid) {
		String time = null;

		String ssql = "select closebookTime from book_shelf  where bookid=? and uid=? ";
		String[] arg = { bookid, uid };
		Cursor cursor;
		
		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);

		} catch (Exception e) {
			e.printStackTrace();
			return time;
		}

		// Only the first matching row is read; null is returned when there is none or the query
		// fails.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			time = cursor.getString(cursor.getColumnIndex("closebookTime"));
		}
		cursor.close();
		
		return time;
	}

	/**
	 * 试读书籍到期删除，已购书籍不删
	 * 
	 * @param bookid
	 * @param uid
	 */
	public void deleteBookCloseTime(String bookid, String uid) {

		// Nothing happens unless this uid owns a shelf row for the book.
		if (selectUserBook(bookid, uid)) {

			String closetime = selectBookidCloseTime(bookid, uid);

			String time = DateUtil.getDateNoTime(new Date());

			// Deletion needs the stored close time to equal today's string from
			// DateUtil.getDateNoTime exactly; a close time in another format, or any other day,
			// leaves the row in place.
			if (!StringUtil.isEmpty(closetime)
					&& time.equals(closetime)) {

				deleteBookShelf(bookid, uid);

			}

		}

	}

	/**
	 * 查询当前用户是否有这个书籍
	 * 
	 * @param bookid
	 * @param uid
	 * @return
	 */
	public boolean selectUserBook(String bookid, String uid) {

		boolean b = false;

		String[] arg = { bookid, uid };
		String ssql = "select * from book_shelf where bookid=? and uid=? ";
		Cursor cursor;
		
		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return b;
		}

		if (null != cursor && cursor.getCount() > 0) {

			b = true;
		}

		cursor.close();

		return b;
	}

	/**
	 * 删除书籍，用于试读书籍到期删除
	 * 
	 * @param bookid
	 * @param uid
	 */
	public void deleteBookShelf(String bookid, String uid) {

		try {

			String[] arg = { bookid, uid };
			String sql = "delete from book_shelf where bookid =? and uid =?";
			
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }
			
			db.execSQL(sql, arg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads a subset of one book's columns straight from the book table, without looking at the
	 * shelf; other Book fields keep whatever defaults Book gives them.
	 */
	public Book selectreadBook(String bookid) {
		String ssql = "select bookid,bookname,bookurl,bookcontent,bookinitprice,bookprice from book where bookid=?";
		String[] arg = { bookid };
		Cursor cursor;

		try {
			if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }

			cursor = db.rawQuery(ssql, arg);


		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Stays null when no book row matches or the query fails.
		Book book = null;

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			// If several rows share the bookid the loop replaces book each time, so the last row
			// is returned.
			do {
				book = new Book();
				book.setBookId(cursor.getString(cursor.getColumnIndex("bookid")));
				book.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));// 【String】
				book.setBookUrl(cursor.getString(cursor.getColumnIndex("bookurl")));// 【String】
				book.setBookContent(cursor.getString(cursor
						.getColumnIndex("bookcontent")));// 【String】
				book.setBookInitPrice(cursor.getString(cursor
						.getColumnIndex("bookinitprice")));// 【String】
				book.setBookPrice(cursor.getString(cursor
						.getColumnIndex("bookprice")));// 【String】

			} while (cursor.moveToNext());
		}
		cursor.close();
		return book;

	}
	
	/**
	 * 将下载中(2)的记录改为4
	 */
	public void queryAndUpdateDownloading() {
		String updateSql = "";
		Object[] obj;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// The arguments bind as loadState = 4 where loadState = 2; there is no bookid or uid
			// filter, so this changes every matching download row of every user.
			obj = new Object[] { 4, 2 };
			updateSql = "update book_download set loadState = ? where loadState = ?";
			db.execSQL(updateSql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
