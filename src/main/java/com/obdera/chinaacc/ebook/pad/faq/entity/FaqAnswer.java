/*
 * A serializable pair of a book id and its FAQ count, both held as strings, with a toString that
 * shows both.
 */
package com.obdera.chinaacc.ebook.pad.faq.entity;

import java.io.Serializable;

/**
 * 回答问答数实体类
 * 
 */
public class FaqAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookId;

	/**
	 * The count is a string, so arithmetic on it needs parsing first.
	 */
	private String faqCnt;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getFaqCnt() {
		return faqCnt;
	}

	public void setFaqCnt(String faqCnt) {
		this.faqCnt = faqCnt;
	}

	@Override
	public String toString() {
		return "FaqAnswer [bookId=" + bookId + ", faqCnt=" + faqCnt + "]";
	}

}
