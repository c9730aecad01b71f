/*
 * Saves a batch of books to the local database on a background thread and reports back through a
 * Handler. run() upserts each non-null book, adds it to the user's bookshelf, then clears its
 * close time on the shelf. All of this happens inside one transaction on the DBHelper singleton's
 * database. After commit the handler receives message 6, while a null or empty list produces
 * message 7 and touches no data.
 */
package com.obdera.chinaacc.ebook.pad.app.thread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.ebook.pad.app.service.BookService;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class BookThread implements Runnable {

    // 上下文
    private Context context;
    private Handler handler;
    // 书籍
    private List<Book> books;
    //标记
    private String Tag = null;
    private String userId;
    // 数据库程序
    private SQLiteDatabase db;

    private BookService bookService;

    private BookshelfService shelfService;

    public BookThread(Context _context, Handler _handler, List<Book> _books,
                      String uid, String tag) {
        context = _context;
        handler = _handler;
        books = _books;
        userId = uid;
        Tag = tag;
        db = DBHelper.getInstance().getDatabase();
        bookService = new BookService(context);
        shelfService = new BookshelfService(context);
    }

    @Override
    public void run() {
        if (books != null && books.size() > 0) {
            // 开始事务
            db.beginTransaction();

            for (int i = 0; i < books.size(); i++) {
                Book book = books.get(i);

                if (book != null) {
                    // selectBook reports whether the id is already stored, so an existing book is
                    // updated rather than inserted a second time.
                    if (bookService.selectBook(book.getBookId())) {
                        // 修改图书
                        bookService.updateBook(book);
                    } else {
                        // 插入图书
                        bookService.insertBook(book);
                    }

                    // The tag picks the shelf insert: only the exact string LeadMajorActivity uses
                    // insertBookShelf_Major, and any other value or null uses insertBookShelf.
                    // Both get the current time formatted by DateUtil and the book's close time.
                    if (Tag != null && "LeadMajorActivity".equals(Tag)) {
                        // 插入图书到书架
                        shelfService.insertBookShelf_Major(book.getIsBuy(), userId,
                                book.getBookId(), DateUtil.getString(new Date()), book.getCloseTime());
                    } else {
                        // 插入图书到书架
                        shelfService.insertBookShelf(book.getIsBuy(), userId,
                                book.getBookId(), DateUtil.getString(new Date()), book.getCloseTime());
                    }
                    // 清除图书的关闭时间
                    shelfService.deleteBookCloseTime(book.getBookId(), userId);
                }
            }

            // 标记事务成功
            db.setTransactionSuccessful();
            // 提交同步
            db.endTransaction();
            // 通知页面
            handler.sendEmptyMessage(6);
        } else {
            handler.sendEmptyMessage(7);
        }
    }
}
