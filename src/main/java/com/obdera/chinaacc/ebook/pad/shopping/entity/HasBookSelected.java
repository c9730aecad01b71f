/*
 * Holds one shopping-cart row as strings (id, name, price, image) plus two flags for bought and
 * selected, both false by default. HasSelectedService fills only the four strings from shopp_cart;
 * the flags are set only through their setters.
 */
package com.obdera.chinaacc.ebook.pad.shopping.entity;

public class HasBookSelected {
	private String bookShopId;
	private String bookShopName;
	/**
	 * Kept as the raw text of the bookprice column, not parsed into a number.
	 */
	private String bookShopPrice;
	private String bookShopImage;

	/**
	 * 是否购买过了
	 */
	private boolean isMyBook = false;
	/**
	 * 是否选中
	 */
	private boolean isSelected = false;

	public String getBookShopId() {
		return bookShopId;
	}

	public void setBookShopId(String bookShopId) {
		this.bookShopId = bookShopId;
	}

	public String getBookShopName() {
		return bookShopName;
	}

	public void setBookShopName(String bookShopName) {
		this.bookShopName = bookShopName;
	}

	public String getBookShopPrice() {
		return bookShopPrice;
	}

	public void setBookShopPrice(String bookShopPrice) {
		this.bookShopPrice = bookShopPrice;
	}

	public boolean isMyBook() {
		return isMyBook;
	}

	public void setMyBook(boolean isMyBook) {
		this.isMyBook = isMyBook;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getBookShopImage() {
		return bookShopImage;
	}

	public void setBookShopImage(String bookShopImage) {
		this.bookShopImage = bookShopImage;
	}

}
