package com.obdera.chinaacc.ebook.pad.shopping.service;

import android.app.Activity;

public class ShoppingUtil {

	/**
	 * 把图书放入购物车(本地数据库),已在购物车中的不重复添加
	 */
	public static void addBookCar(Activity activity, String bookId, String bookName, String bookPrice,
			String picPath) {
		new HasSelectedService(activity).insertHas(bookId, bookName, bookPrice, picPath);
	}
}
