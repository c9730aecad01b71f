/*
 * Keeps per-book answered-FAQ counts as strings in the private "faq_pre" preferences file, keyed
 * by book id, with a global total under FAQ_ALL_ANSWER_COUNT in the same file. Reads default to
 * "0". The decrement method reads and parses a count, then writes it back through the single-key
 * writer. Clearing wipes every count at once.
 */
package com.obdera.chinaacc.ebook.pad.faq.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 问答存入sharePreference的相关工具集
 * 
 * 
 */
public class FaqPreference {

	/**
	 * 问答
	 */
	public static final String FAQ_PRE = "faq_pre";

	/**
	 * 问答总个数
	 */
	public static final String FAQ_ALL_ANSWER_COUNT = "faq_all_answer_count";

	/**
	 * 更新某一本书的已回答的问答个数
	 * 
	 * @param context
	 * @param bookId
	 * @param n
	 */
	public static void writeAnswerFaqCountByBookId(Context context,
			String bookId, String n) {
		SharedPreferences mSP = context.getSharedPreferences(FAQ_PRE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(bookId, n);
		// commit() writes synchronously, so a read made right after it returns the new value.
		editor.commit();
	}

	/**
	 * 获取书写问答数
	 * 
	 * @param context
	 * @param bookId
	 * @return
	 */
	public static String readAnswerCountBook(Context context, String bookId) {
		SharedPreferences mSP = context.getSharedPreferences(FAQ_PRE,
				Context.MODE_PRIVATE);
		String count = mSP.getString(bookId, "0");

		return count;
	}

	/**
	 * 将本书（bookId为null时为全局）的FAQ回复个数减少一个，已为0时不变
	 * 
	 * @param context
	 * @param bookId
	 */
	public static void updateAnswerFaqCountByBookId(Context context,
			String bookId) {

		SharedPreferences mSP = context.getSharedPreferences(FAQ_PRE,
				Context.MODE_PRIVATE);

		// A null bookId selects the global total key instead of a book key.
		if (bookId == null) {

			String totalCount = mSP.getString(FAQ_ALL_ANSWER_COUNT, "0");

			// A stored value that is not an integer makes parseInt throw NumberFormatException.
			int totalC = Integer.parseInt(totalCount);
			// The count stops at zero: "3" becomes "2", while "0" is left untouched.
			if (totalC != 0) {
				writeAnswerFaqCountByBookId(context, FAQ_ALL_ANSWER_COUNT,
						String.valueOf(totalC - 1));
			}

		} else {

			String totalCount = mSP.getString(bookId, "0");

			int totalC = Integer.parseInt(totalCount);
			if (totalC != 0) {
				writeAnswerFaqCountByBookId(context, bookId,
						String.valueOf(totalC - 1));
			}
		}

	}

	/**
	 * 清空偏好中的所有数据
	 * 
	 * @param context
	 */
	public static void clearFaqPre(Context context) {

		SharedPreferences mSP = context.getSharedPreferences(FAQ_PRE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSP.edit();
		// Removes all keys in the file, the global total included.
		editor.clear();
		editor.commit();

	}
}
