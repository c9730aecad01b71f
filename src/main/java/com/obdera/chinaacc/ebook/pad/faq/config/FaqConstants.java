/*
 * Holds the string keys and flag values used by the FAQ screens: Intent extra keys and their
 * origin values, JSON field names for the FAQ list and submit responses, and result-code strings.
 * The nested classes only group the names; nothing here reads or parses data itself.
 */
package com.obdera.chinaacc.ebook.pad.faq.config;

public class FaqConstants {

	/**
	 * Shares the key "flag" with DETAIL_FROM_WHERE, so one Intent can carry only one of the two
	 * origin flags at a time.
	 */
	public static final String FROM_WHERE = "flag";

	/**
	 * 我的-"设置" 跳转出来的
	 */
	public static final String FROM_SETTING = "0";

	/**
	 * 从"书"
	 */
	public static final String FROM_BOOK = "1";

	/**
	 * 从阅读界面过来的详情界面
	 */
	public static final String DETAIL_FROM_WHERE = "flag";
	/**
	 * Uses the same strings "0" and "1" as FROM_SETTING and FROM_BOOK, so the value alone does not
	 * tell which screen's flag was read.
	 */
	public static final String DETAIL_FROM_READ = "0";
	public static final String DETAIL_FROM_LIST = "1";

	/**
	 * 我的问答json解析的常量
	 * 
	 */
	public static class FaqListReponse {
		public static final String UID = "uid";

		public static final String FAQ_LIST = "faqList";

		public static final String CODE = "code";

		public static final String BOARD_ID = "boardID";

		public static final String SECTION_ID = "sectionID";

		public static final String TOPIC_ID = "topicID";

		public static final String FAQ_ID = "faqID";

		public static final String TITLE = "title";

		/**
		 * Several JSON names differ from their constant names: QUOTE_CONTENT is "pointContext",
		 * SECTION_NAME is "selectionName", ANSWER_CONTENT is "answer1" and FAQ_TYPE is "faqFlag".
		 */
		public static final String QUOTE_CONTENT = "pointContext";

		public static final String QUESTION_ID = "questionID";

		public static final String SECTION_NAME = "selectionName";

		public static final String CREATE_TIME = "createTime";

		public static final String CONTENT = "content";

		public static final String OLD_CONTENT = "oldContent";

		public static final String CHAPTER_ID = "chapterID";

		public static final String CHAPTER_NAME = "chapterName";

		public static final String ANSWER_CONTENT = "answer1";

		public static final String ANSWER_DATE = "answerTime";

		public static final String IS_ANSWER = "isAnswer";

		public static final String IS_READ = "isRead";

		public static final String ANSWERER = "answerer";

		public static final String PRODUCT_ID = "productID";

		public static final String BOOK_NAME = "productName";

		public static final String FAQ_TYPE = "faqFlag";

		public static final String CATEGORY_ID = "categoryID";

		public static final String IS_TOPIC = "isTopic";

	}

	/**
	 * 问答提交返回json的解析字段
	 * 
	 */
	public static class FaqSubmitReponse {
		public static final String CODE = "code";
		public static final String FAQ_ID = "faqID";
		public static final String CREATE_TIME = "createTime";
		public static final String TOPIC_ID = "topicID";
	}

	/**
	 * These are plain strings, so matching them against a code needs equals rather than ==.
	 */
	public static final String ERROR_CODE = "0";

	public static final String SUCCESS_CODE = "1";

	/**
	 * Intent传值key
	 */
	public static final String MSG = "msg";

}
