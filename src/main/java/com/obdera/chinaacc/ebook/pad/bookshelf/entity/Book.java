package com.obdera.chinaacc.ebook.pad.bookshelf.entity;

import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;

import java.io.Serializable;

public class Book implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 图书ID
	 */
	private String bookId;
	/**
	 * 图书专业ID
	 */
	private String bookMajorId;
	private String bookTopicId;
	/**
	 * 图书专业名称
	 */
	private String bookMajorName;
	/**
	 * 图书名称
	 */
	private String bookName;
	/**
	 * 图书url
	 */
	private String bookUrl;
	/**
	 * 图书作者
	 */
	private String bookAuthor;
	/**
	 * 作者介绍
	 */
	private String bookIntroAuthor;
	/**
	 * 图书出版者
	 */
	private String bookPublisher;
	/**
	 * 图书出版者日期
	 */
	private String bookPublishDate;
	/**
	 * 图书页数
	 */
	private String bookPage;
	/**
	 * 图书内容
	 */
	private String bookContent;
	/**
	 * 图书原价
	 */
	private String bookInitPrice;
	/**
	 * 图书现价
	 */
	private String bookPrice;
	/**
	 * 图书是否被推荐
	 */
	private String bookRecommend;
	/**
	 * 是否允许用次数卡
	 */
	private int bookCanUseCard;
	/**
	 * 是否开卖
	 */
	private int bookOos;
	/**
	 * 图书code
	 */
	private String bookIsbn;

	private int isBuy;
	/**
	 * 是否显示数据
	 */
	private int isShow;
	private String closeTime;

	private DownLoadBook downLoadBook;


	public DownLoadBook getDownLoadBook() {
		return downLoadBook;
	}

	public void setDownLoadBook(DownLoadBook downLoadBook) {
		this.downLoadBook = downLoadBook;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	/**
	 * @return the isBuy
	 */
	public int getIsBuy() {
		return isBuy;
	}

	/**
	 * @param isBuy
	 *            the isBuy to set
	 */
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}

	/**
	 * @return the bookMajorId
	 */
	public String getBookMajorId() {
		return bookMajorId;
	}

	/**
	 * @param bookMajorId
	 *            the bookMajorId to set
	 */
	public void setBookMajorId(String bookMajorId) {
		this.bookMajorId = bookMajorId;
	}

	/**
	 * @return the bookTopicId
	 */
	public String getBookTopicId() {
		return bookTopicId;
	}

	/**
	 * @param bookTopicId
	 *            the bookTopicId to set
	 */
	public void setBookTopicId(String bookTopicId) {
		this.bookTopicId = bookTopicId;
	}

	/**
	 * @return the bookMajorName
	 */
	public String getBookMajorName() {
		return bookMajorName;
	}

	/**
	 * @param bookMajorName
	 *            the bookMajorName to set
	 */
	public void setBookMajorName(String bookMajorName) {
		this.bookMajorName = bookMajorName;
	}

	/**
	 * @return the bookAuthor
	 */
	public String getBookAuthor() {
		return bookAuthor;
	}

	/**
	 * @param bookAuthor
	 *            the bookAuthor to set
	 */
	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	/**
	 * @return the bookIntroAuthor
	 */
	public String getBookIntroAuthor() {
		return bookIntroAuthor;
	}

	/**
	 * @param bookIntroAuthor
	 *            the bookIntroAuthor to set
	 */
	public void setBookIntroAuthor(String bookIntroAuthor) {
		this.bookIntroAuthor = bookIntroAuthor;
	}

	/**
	 * @return the bookPublisher
	 */
	public String getBookPublisher() {
		return bookPublisher;
	}

	/**
	 * @param bookPublisher
	 *            the bookPublisher to set
	 */
	public void setBookPublisher(String bookPublisher) {
		this.bookPublisher = bookPublisher;
	}

	/**
	 * @return the bookPublishDate
	 */
	public String getBookPublishDate() {
		return bookPublishDate;
	}

	/**
	 * @param bookPublishDate
	 *            the bookPublishDate to set
	 */
	public void setBookPublishDate(String bookPublishDate) {
		this.bookPublishDate = bookPublishDate;
	}

	/**
	 * @return the bookPage
	 */
	public String getBookPage() {
		return bookPage;
	}

	/**
	 * @param bookPage
	 *            the bookPage to set
	 */
	public void setBookPage(String bookPage) {
		this.bookPage = bookPage;
	}

	/**
	 * @return the bookContent
	 */
	public String getBookContent() {
		return bookContent;
	}

	/**
	 * @param bookContent
	 *            the bookContent to set
	 */
	public void setBookContent(String bookContent) {
		this.bookContent = bookContent;
	}

	/**
	 * @return the bookInitPrice
	 */
	public String getBookInitPrice() {
		return bookInitPrice;
	}

	/**
	 * @param bookInitPrice
	 *            the bookInitPrice to set
	 */
	public void setBookInitPrice(String bookInitPrice) {
		this.bookInitPrice = bookInitPrice;
	}

	/**
	 * @return the bookPrice
	 */
	public String getBookPrice() {
		return bookPrice;
	}

	/**
	 * @param bookPrice
	 *            the bookPrice to set
	 */
	public void setBookPrice(String bookPrice) {
		this.bookPrice = bookPrice;
	}

	/**
	 * @return the bookRecommend
	 */
	public String getBookRecommend() {
		return bookRecommend;
	}

	/**
	 * @param bookRecommend
	 *            the bookRecommend to set
	 */
	public void setBookRecommend(String bookRecommend) {
		this.bookRecommend = bookRecommend;
	}

	/**
	 * @return the bookIsbn
	 */
	public String getBookIsbn() {
		return bookIsbn;
	}

	/**
	 * @param bookIsbn
	 *            the bookIsbn to set
	 */
	public void setBookIsbn(String bookIsbn) {
		this.bookIsbn = bookIsbn;
	}

	/**
	 * @return the bookUrl
	 */
	public String getBookUrl() {
		return bookUrl;
	}

	/**
	 * @param bookUrl
	 *            the bookUrl to set
	 */
	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	/**
	 * @return the bookId
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * @param bookId
	 *            the bookId to set
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/**
	 * @return the bookName
	 */
	public String getBookName() {
		return bookName;
	}

	/**
	 * @param bookName
	 *            the bookName to set
	 */
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * @return the bookCanUseCard
	 */

	public int getBookCanUseCard() {
		return bookCanUseCard;
	}

	/**
	 * @param bookCanUseCard
	 *            the bookCanUseCard to set
	 */
	public void setBookCanUseCard(int bookCanUseCard) {
		this.bookCanUseCard = bookCanUseCard;
	}

	/**
	 * @return the bookOos
	 */

	public int getBookOos() {
		return bookOos;
	}

	/**
	 * @param bookOos
	 *            the bookOos to set
	 */

	public void setBookOos(int bookOos) {
		this.bookOos = bookOos;
	}

	@Override
	public String toString() {
		return "Book [bookId=" + bookId + ", bookMajorId=" + bookMajorId
				+ ", bookTopicId=" + bookTopicId + ", bookMajorName="
				+ bookMajorName + ", bookName=" + bookName + ", bookUrl="
				+ bookUrl + ", bookAuthor=" + bookAuthor + ", bookIntroAuthor="
				+ bookIntroAuthor + ", bookPublisher=" + bookPublisher
				+ ", bookPublishDate=" + bookPublishDate + ", bookPage="
				+ bookPage + ", bookContent=" + bookContent
				+ ", bookInitPrice=" + bookInitPrice + ", bookPrice="
				+ bookPrice + ", bookRecommend=" + bookRecommend
				+ ", bookCanUseCard=" + bookCanUseCard + ", bookOos="
				+ bookOos + ", bookIsbn=" + bookIsbn + ", isBuy=" + isBuy
				+ ", isShow=" + isShow + ", closeTime=" + closeTime
				+ ", downLoadBook=" + downLoadBook + "]";
	}

}
