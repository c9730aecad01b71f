package com.obdera.chinaacc.ebook.pad.bookshelf.entity;

import java.io.Serializable;

/**
 * 图书列表的一行，最多4本书
 */
public class BookList implements Serializable {
	private static final long serialVersionUID = 1L;
	private Book book1;
	private Book book2;
	private Book book3;
	private Book book4;

	public Book getBook1() {
		return book1;
	}

	public void setBook1(Book book1) {
		this.book1 = book1;
	}

	public Book getBook2() {
		return book2;
	}

	public void setBook2(Book book2) {
		this.book2 = book2;
	}

	public Book getBook3() {
		return book3;
	}

	public void setBook3(Book book3) {
		this.book3 = book3;
	}

	public Book getBook4() {
		return book4;
	}

	public void setBook4(Book book4) {
		this.book4 = book4;
	}
}
