/*
 * Reads and writes rows of the book table through a database handle taken from DBHelper, binding
 * Book getter values as SQL parameters. Each method reopens the handle if it has been closed and
 * then runs one statement. Exceptions are printed and swallowed, so insertBook and updateBook
 * report nothing, while selectBook and delete turn a failure into false. selectBook tells whether
 * a row with a given bookid already exists.
 */
package com.obdera.chinaacc.ebook.pad.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

public class BookService {
    /**
     * Shared handle from the DBHelper singleton; any method that finds it closed replaces it.
     */
    private SQLiteDatabase db = null;

    public BookService(Context context) {
        db = DBHelper.getInstance().getDatabase();

    }

    public void insertBook(Book book) {
        try {
            String sql = "insert into book(bookid,bookmajorid,booktopicid,bookmajorname,bookname,bookurl,bookauthor,bookintroauthor,bookpublisher,bookpublishdate,"
                    + "bookpage,bookcontent,bookinitprice,bookprice,bookrecommend,bookcanusecard,bookoos,bookisbn) values (?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?,?,?)";
            // Values follow the order of the eighteen column names above, one per placeholder;
            // reordering one list without the other stores data in the wrong columns.
            Object[] obj = { book.getBookId(), book.getBookMajorId(), book.getBookTopicId(), book.getBookMajorName(), book.getBookName(),
                    book.getBookUrl(), book.getBookAuthor(), book.getBookIntroAuthor(), book.getBookPublisher(), book.getBookPublishDate(),
                    book.getBookPage(), book.getBookContent(), book.getBookInitPrice(), book.getBookPrice(), book.getBookRecommend(),
                    book.getBookCanUseCard(), book.getBookOos(), book.getBookIsbn() };
            // If the handle has been closed since it was fetched, a new one is taken from DBHelper
            // so execSQL does not run on a closed database.
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            db.execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when at least one row has this bookid; a failed query leaves cursor null
     * and gives false.
     */
    public boolean selectBook(String bookid) {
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
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                has = true;
            }
            // Closed on both the found and not-found paths so the cursor is never left open.
            cursor.close();
        }
        return has;
    }

    public void updateBook(Book book) {
        try {
            String sql = "update book set bookmajorid=?,booktopicid=?,bookmajorname=?,bookname=?,bookurl=?"
                    + ",bookauthor=?,bookintroauthor=?,bookpublisher=?,bookpublishdate=?,bookpage=?,bookcontent=?,"
                    + "bookinitprice=?,bookprice=?,bookrecommend=?,bookcanusecard=?,bookoos=?,bookisbn=? where bookid=?";
            // bookid comes last because it binds to the WHERE placeholder after the seventeen SET
            // columns; if no row has that bookid, nothing changes.
            Object[] args = { book.getBookMajorId(), book.getBookTopicId(), book.getBookMajorName(), book.getBookName(),
                    book.getBookUrl(), book.getBookAuthor(), book.getBookIntroAuthor(), book.getBookPublisher(), book.getBookPublishDate(),
                    book.getBookPage(), book.getBookContent(), book.getBookInitPrice(), book.getBookPrice(), book.getBookRecommend(),
                    book.getBookCanUseCard(), book.getBookOos(), book.getBookIsbn(), book.getBookId() };
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when bookid fails StringUtil.isNotNull or execSQL throws; true only means the
     * statement ran, even if no row matched.
     */
    public boolean delete(String bookid) {
        boolean success = true;
        if (StringUtil.isNotNull(bookid)) {
            try {
                String[] arg = { bookid };
                String sql = "delete from book where bookid = ?";
                if (!db.isOpen()) {
                    db = DBHelper.getInstance().getDatabase();
                }
                db.execSQL(sql, arg);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }
}
