package com.obdera.chinaacc.ebook.pad.app.entity;

/**
 * 即将到期的图书
 */
public class BookClose {
    private String bookid;
    private String bookName;
    private String bookClostTime;// 距离到期的天数

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookClostTime() {
        return bookClostTime;
    }

    public void setBookClostTime(String bookClostTime) {
        this.bookClostTime = bookClostTime;
    }
}
