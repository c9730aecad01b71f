/*
 * Reads and writes rows of the user_faq SQLite table, converting each row to and from a Faq
 * object. All methods share one SQLiteDatabase handle taken from DBHelper and fetch it again
 * whenever it is found closed, so callers need no setup call before using a method. Writes bind
 * Faq getters by position into insert or update statements keyed by _id, faq_id or submit_date.
 * Reads run a query, walk the Cursor and copy columns back through Faq setters. Some reads
 * left-join user_action_record on oid to add piece fields and the start/end markers parsed from
 * json_text. Every method catches Exception and prints it, so callers see a failure only as a null
 * result, a count of 0 or an unchanged table, never as a thrown error.
 */
package com.obdera.chinaacc.ebook.pad.faq.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * faq数据库操作类
 */

public class FaqService {
	/**
	 * Handle used by every method below. Each method first checks isOpen() and, if the handle was
	 * closed elsewhere, replaces it with a fresh one from DBHelper before running its SQL.
	 */
	private SQLiteDatabase db;

	public FaqService(Context context) {
		// The handle comes from DBHelper.getInstance() rather than from the context, so every
		// FaqService instance draws on the same helper.
		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * 插入一条faq
	 * 
	 * @param faq
	 */
	public void insertFaq(Faq faq) {
		// An exception anywhere in the insert is printed and not rethrown, so the method returns
		// normally whether or not the row was written.
		try {
			// Re-acquires the handle when it has been closed. The same guard opens every method in
			// this class, so no method depends on the constructor's handle still being open.
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// The 22 columns leave out _id, so its value comes from the table itself. It can be
			// looked up afterwards by submit_date through queryFaq_IdFromDate. The Faq's section
			// fields are stored in the selection_id and selection_name columns.
			String sql = "insert into user_faq(faq_id,submit_date,faq_content,answer_content,answer_date,is_answer,answerer,book_id,book_name,chapter_id,chapter_name,selection_id,selection_name,quote_content,question_id,is_read,faq_type,is_draft,oid,old_content,is_topic,topic_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Values bind to the ? marks by position, so this array must list the getters in
			// exactly the column order of the statement above. A swap would not raise an error; it
			// would silently store, for example, the chapter name in chapter_id.
			Object obj[] = {faq.getFaqId(), faq.getSubmitDate(),faq.getFaqContent(), faq.getAnswerContent(), faq.getAnswerDate(),faq.getIsAnswer(), faq.getAnswerer(), faq.getBookId(),
					faq.getBookName(), faq.getChapterId(),faq.getChapterName(),faq.getSectionId(),faq.getSectionName(),
					faq.getQuoteContent(),faq.getQuestionId(),faq.getIsRead(),faq.getFaqType(),
					faq.getIsDraft(),faq.getOid(),faq.getOldContent(),faq.getIsTopic(),faq.getTopicId()};
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *查询
	 * 
	 * @param id
	 * @return
	 */
	public Faq selectFaq(String id) {
		// Selects only is_read and oid, so the returned Faq has just those two fields set. Every
		// other field keeps its Faq default.
		String sql = "select is_read, oid from user_faq where faq_id=?";
		Faq faq = null;
		Cursor cursor = null;
		String[] arg = {id};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			// On an empty result moveToFirst returns false and faq stays null. That null is how
			// callers learn that no row has this faq_id.
			if (cursor != null && cursor.moveToFirst()) {
				faq = new Faq();
				// The same Faq object is reused on every pass. If several rows share the faq_id,
				// the values of the last row read are the ones returned.
				do {
					faq.setIsRead(cursor.getString(cursor
							.getColumnIndex("is_read")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}
	
	/**
	 *查询
	 * 
	 * @param topicId
	 * @return
	 */
	public Faq selectFaqOldContent(String topicId) {
		// Matches only the row flagged is_topic = '1' for the given topic_id and reads just
		// faq_content. The result therefore carries only faqContent; its oldContent is not filled.
		String sql = "select faq_content from user_faq where topic_id=? and is_topic = '1'";
		Faq faq = null;
		Cursor cursor = null;
		String[] arg = {topicId};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.moveToFirst()) {
				faq = new Faq();
				// If several topic rows match, the faqContent of the last row read is the one
				// kept.
				do {
					faq.setFaqContent(cursor.getString(cursor
							.getColumnIndex("faq_content")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}

	/**
	 * 点击答案列表删除数据
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteFaqFromFaqId(String id) {
		// true means the id passed StringUtil.isNotNull and the delete was attempted. false means
		// the id was rejected and no SQL ran.
		boolean flag = false;
		if (StringUtil.isNotNull(id)) {
			try {
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				// Removes every row with this faq_id. An id that matches nothing changes no rows,
				// and the method still returns true.
				String sql = "delete from user_faq where faq_id = ?";
				String[] arg = { id };
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 点击 我的提问列表删除数据
	 * 
	 * @param _id
	 * @return
	 */
	public boolean deleteFaqFromId(String _id) {
		// Same contract as deleteFaqFromFaqId but keyed on _id. That is the string value the list
		// queries put into Faq.set_id and that queryFaq_IdFromDate returns.
		boolean flag = false;
		if (StringUtil.isNotNull(_id)) {
			try {
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				// Targets at most the rows whose _id equals the argument. The text argument is
				// compared against the stored _id by SQLite's usual type affinity rules.
				String sql = "delete from user_faq where _id = ?";
				String[] arg = { _id };
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 根据数据库的id更新数据(草稿修改跟新)
	 * 
	 * @param faq
	 */
	public void updateFaqFromId(Faq faq) {
		// Finds the row by _id. Because faq_id is in the SET list, this is the update variant that
		// can change a row's faq_id.
		String sql = "";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// Overwrites all 22 data columns. Any field left unset on the Faq is written as
			// whatever its getter returns, so callers should pass a fully populated object.
			sql = "update user_faq set faq_id=?,submit_date=?,faq_content=?,answer_content=?,answer_date=?,is_answer=?,answerer=?,book_id=?,"
					+ "book_name=?,chapter_id=?,chapter_name=?,selection_id=?,selection_name=?,quote_content=?,question_id=?,is_read=?,"
					+ "faq_type=?,is_draft=?,oid=?,old_content=?,is_topic=?,topic_id=?" + " where _id = ?";

			// Holds 23 values: the 22 SET values in column order, then get_id() for the WHERE
			// clause. If get_id() is null, "_id = NULL" is never true in SQL, so no row changes.
			Object obj[] = {faq.getFaqId(), faq.getSubmitDate(),faq.getFaqContent(), faq.getAnswerContent(), faq.getAnswerDate(),faq.getIsAnswer(), faq.getAnswerer(), faq.getBookId(),
					faq.getBookName(), faq.getChapterId(),faq.getChapterName(),faq.getSectionId(),faq.getSectionName(),
					faq.getQuoteContent(),faq.getQuestionId(),faq.getIsRead(),faq.getFaqType(),
					faq.getIsDraft(),faq.getOid(),faq.getOldContent(),faq.getIsTopic(),faq.getTopicId(),
					faq.get_id() };

			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据faq_id更新数据
	 * 
	 * @param faq
	 */
	public void updateFaqFromFaqId(Faq faq) {
		// Finds the row by faq_id instead of _id.
		String sql = "";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// faq_id is the key here, so it is left out of the SET list and bound last. The other
			// 21 columns, including submit_date, are replaced.
			sql = "update user_faq set submit_date=?,faq_content=?,answer_content=?,answer_date=?,is_answer=?,answerer=?,book_id=?,"
					+ "book_name=?,chapter_id=?,chapter_name=?,selection_id=?,selection_name=?,quote_content=?,question_id=?,is_read=?,"
					+ "faq_type=?,is_draft=?,oid=?,old_content=?,is_topic=?,topic_id=?" + " where faq_id = ?";

			// 21 SET values in statement order, with getFaqId() last to fill the WHERE
			// placeholder. An array that is one value short or long makes execSQL throw, and the
			// exception is printed.
			Object obj[] = {
			  faq.getSubmitDate(),faq.getFaqContent(), faq.getAnswerContent(), faq.getAnswerDate(),faq.getIsAnswer(), faq.getAnswerer(), faq.getBookId(),
					faq.getBookName(), faq.getChapterId(),faq.getChapterName(),faq.getSectionId(),faq.getSectionName(),
					faq.getQuoteContent(),faq.getQuestionId(),faq.getIsRead(),faq.getFaqType(),
					faq.getIsDraft(),faq.getOid(),faq.getOldContent(),faq.getIsTopic(),faq.getTopicId(),
					faq.getFaqId() };

			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据提交日期更新数据
	 * 
	 * @param faq
	 */
	public void updateFaqFromSubDate(Faq faq) {
		// Finds rows by submit_date, for callers that know the submission time but not the ids.
		String sql = "";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// submit_date is the key, so it is omitted from SET and bound last, while faq_id is
			// updated. Every row sharing that submit_date is rewritten with the same values.
			sql = "update user_faq set faq_id=?,faq_content=?,answer_content=?,answer_date=?,is_answer=?,answerer=?,book_id=?,"
					+ "book_name=?,chapter_id=?,chapter_name=?,selection_id=?,selection_name=?,quote_content=?,question_id=?,is_read=?,"
					+ "faq_type=?,is_draft=?,oid=?,old_content=?,is_topic=?,topic_id=?" + " where submit_date=?";
			// getSubmitDate() sits at the end to match the trailing WHERE placeholder; all other
			// getters follow the SET order.
			Object obj[] = {faq.getFaqId(),faq.getFaqContent(), faq.getAnswerContent(), faq.getAnswerDate(),faq.getIsAnswer(), faq.getAnswerer(), faq.getBookId(),
					faq.getBookName(), faq.getChapterId(),faq.getChapterName(),faq.getSectionId(),faq.getSectionName(),
					faq.getQuoteContent(),faq.getQuestionId(),faq.getIsRead(),faq.getFaqType(),
					faq.getIsDraft(),faq.getOid(),faq.getOldContent(),faq.getIsTopic(),faq.getTopicId(),
					faq.getSubmitDate() };

			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据faq_id更新已读
	 * 
	 * @param id
	 */
	public void updateFaqReadState(String id) {
		String sql = "";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// Marks one faq_id as read by storing '1'. Because queryAllNoReadFaq counts only rows
			// with is_read = '0', this row drops out of that count after the call.
			sql = "update user_faq set is_read=?" + " where faq_id=?";
			Object obj[] = {"1", id };
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有的数据，
	 * 
	 * @return
	 */
	public ArrayList<Faq> queryAllFaqs() {
		// Sorts by is_draft descending, then by submit_date descending. With flags '1' and '0',
		// draft rows come before the others, and each group is ordered newest submit_date first.
		String sql = "select * from user_faq order by is_draft DESC, submit_date DESC";
		ArrayList<Faq> mfaqs = null;
		Cursor cursor = null;

		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// The null selectionArgs fits this statement because it has no ? placeholders.
			cursor = db.rawQuery(sql, null);

			// On no rows mfaqs stays null rather than becoming an empty list, so callers must
			// null-check before iterating.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				mfaqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();

					// _id is read as an int and turned into the String that Faq.set_id takes; for
					// example, 7 becomes "7".
					String tmp_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));	
					faq.set_id(tmp_id);
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					// The Faq's section fields come from the selection_id and selection_name
					// columns, matching how insertFaq writes them.
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					// piece_id is read straight from user_faq here, whereas the joined queries
					// below also select b.piece_id from user_action_record.
					faq.setPieceId(cursor.getString(cursor.getColumnIndex("piece_id")));
					mfaqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mfaqs;
	}
	
	/**
	 * 查询所有的数据，
	 * 
	 * @return
	 */
	public ArrayList<Faq> queryAllFaqsTopTen(String line) {
		// Adds is_answer DESC and is_read ASC to the ordering: after drafts, rows with the higher
		// is_answer value come first, then lower is_read values. The LEFT JOIN keeps every
		// user_faq row. A row whose oid has no user_action_record match gets null piece_id,
		// piece_name and json_text.
		String sql = "select a.* , b.piece_id, b.piece_name, b.json_text "
				+ "from user_faq as a left join user_action_record as b on a.oid = b.oid "
				+ " order by a.is_draft DESC, a.is_answer DESC, a.is_read ASC, a.submit_date DESC limit ? offset 0";
		// line fills LIMIT, with offset 0 taking rows from the top of the sorted result. For
		// example, "10" returns at most the first ten rows.
		String[] arg = {line};
		ArrayList<Faq> mfaqs = null;
		Cursor cursor = null;

		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);

			// As in queryAllFaqs, the list is created only when at least one row exists, so an
			// empty result returns null.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				mfaqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();

					String tmp_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));	
					faq.set_id(tmp_id);
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					faq.setPieceId(cursor.getString(cursor.getColumnIndex("piece_id")));
					faq.setPieceName(cursor.getString(cursor.getColumnIndex("piece_name")));
					// json_text is null for rows without a matching action record. For those rows
					// the check below skips parsing and the four start/end fields stay unset.
					String json_text = cursor.getString(cursor.getColumnIndex("json_text"));
					if(StringUtil.isNotNull(json_text)){//解析"起始标签:位置;结束标签:位置"
						// For "p3:12;p7:40", splitting on ';' gives "p3:12" and "p7:40". Splitting
						// each on ':' yields start tag p3, start position 12, end tag p7 and end
						// position 40.
						String[] strs = json_text.split(";");
						String[] strs1 = strs[0].split(":");
						String[] strs2 = strs[1].split(":");
						faq.setStartPtag(strs1[0]);
						faq.setStartPosition(strs1[1]);
						faq.setEndPtag(strs2[0]);
						faq.setEndPosition(strs2[1]);
					}
					mfaqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mfaqs;
	}

	/**
	 * 获取《？》里所有的题目提问
	 * 
	 * @param bookid
	 * @return
	 */
	public ArrayList<Faq> queryAllFaqsOfBook(String bookid) {
		// Same ordering as queryAllFaqs, filtered to one book_id. No join is made, so piece data
		// and start/end markers are not filled.
		String sql = "select * from user_faq where book_id=? order by is_draft DESC, submit_date DESC";
		ArrayList<Faq> mfaqs = null;
		Cursor cursor = null;
		String[] arg = { bookid };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				mfaqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					String tmp_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
					faq.set_id(tmp_id);
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					// bookId is copied from the argument rather than read from the cursor. The
					// WHERE clause guarantees the two are equal.
					faq.setBookId(bookid);
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					
					mfaqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mfaqs;
	}
	
	/**
	 * 获取《？》里所有的题目提问
	 * 
	 * @param bookid
	 * @return
	 */
	public ArrayList<Faq> queryAllFaqsOfBookTopTen(String bookid , String line) {
		// Book-filtered form of queryAllFaqsTopTen with the same join and ordering. Arguments bind
		// in order: bookid to a.book_id, then line to LIMIT.
		String sql = "select a.* , b.piece_id, b.piece_name, b.json_text "
				+ "from user_faq as a left join user_action_record as b on a.oid = b.oid "
				+ " where a.book_id=? order by a.is_draft DESC, a.is_answer DESC, a.is_read ASC, a.submit_date DESC limit ? offset 0";
		ArrayList<Faq> mfaqs = null;
		Cursor cursor = null;
		// Order matters: swapping the two elements would use the limit string as the book id and
		// the book id as the limit.
		String[] arg = { bookid , line};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				mfaqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					String tmp_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
					faq.set_id(tmp_id);
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(bookid);
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					faq.setPieceId(cursor.getString(cursor.getColumnIndex("piece_id")));
					faq.setPieceName(cursor.getString(cursor.getColumnIndex("piece_name")));
					
					String start_end = cursor.getString(cursor.getColumnIndex("json_text"));
					// Same two-part "tag:position;tag:position" parsing as queryAllFaqsTopTen. The
					// four resulting fields let the caller locate the quoted range.
					if(StringUtil.isNotNull(start_end)){//解析"起始标签:位置;结束标签:位置"
						String[] strs = start_end.split(";");
						String[] strs1 = strs[0].split(":");
						String[] strs2 = strs[1].split(":");
						faq.setStartPtag(strs1[0]);
						faq.setStartPosition(strs1[1]);
						faq.setEndPtag(strs2[0]);
						faq.setEndPosition(strs2[1]);
					}
					mfaqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mfaqs;
	}

	/**
	 * 得到一个段落相关的提问
	 * 
	 * @param oid
	 * @return
	 */
	public ArrayList<Faq> queryAllFaqsFromOid(String oid) {
		// Returns every question tied to one oid, joined to user_action_record for piece data and
		// markers. There is no LIMIT, and rows are ordered drafts first, then newest.
		String sql = "select a.*, b.piece_id, b.piece_name, b.json_text from user_faq as a left join user_action_record as b on a.oid = b.oid "
				+ " where a.oid = ? order by a.is_draft DESC, a.submit_date DESC";
		ArrayList<Faq> faqs = null;
		Cursor cursor = null;
		String[] arg = {oid};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			// No matching row leaves faqs null, so an oid with no questions yields null, not an
			// empty list.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				faqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					String tmp_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
					faq.set_id(tmp_id);
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					faq.setPieceId(cursor.getString(cursor.getColumnIndex("piece_id")));
					faq.setPieceName(cursor.getString(cursor.getColumnIndex("piece_name")));
					String json_text = cursor.getString(cursor.getColumnIndex("json_text"));
					// Rows without an action record skip this block because json_text is null for
					// them.
					if(StringUtil.isNotNull(json_text)){//解析"起始标签:位置;结束标签:位置"
						String[] strs = json_text.split(";");
						String[] strs1 = strs[0].split(":");
						String[] strs2 = strs[1].split(":");
						faq.setStartPtag(strs1[0]);
						faq.setStartPosition(strs1[1]);
						faq.setEndPtag(strs2[0]);
						faq.setEndPosition(strs2[1]);
					}
					faqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faqs;
	}

	/**
	 * 根据question_id查询草稿
	 * 
	 * @return
	 */
	public Faq queryDraftFaqFromQId(String questionId) {

		// Looks for a draft (is_draft = '1') answering the given question_id. At most one Faq is
		// returned even when several drafts match.
		String sql = "select * from user_faq where question_id=? and is_draft='1'";
		Faq faq = null;
		Cursor cursor = null;
		String[] arg = {questionId};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					// A new Faq is built on each pass and replaces the previous one, so the last
					// matching row is the result. With no match the method returns null.
					faq = new Faq();

					String tmp_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
					faq.set_id(tmp_id);
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}

	/**
	 * 查询topic中的FAQ，
	 * 
	 * @return
	 */
	public Faq queryTopicFaqFromTopicId(String topic) {
		// Fetches the topic row (is_topic = '1') for a topic_id with all columns, unlike
		// selectFaqOldContent, which reads only faq_content.
		String sql = "select * from user_faq where topic_id=? and is_topic='1'";
		Faq faq = null;
		Cursor cursor = null;
		String[] arg = {topic};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					// As in queryDraftFaqFromQId, each pass replaces faq, so with several matches
					// the last row read is returned.
					faq = new Faq();

					String tmp_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
					faq.set_id(tmp_id);
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}

	/**
	 * 查询单个FAQ
	 * 
	 * @param faqId
	 * @return
	 */
	public Faq queryOneFaq(String faqId) {
		String sql = "select * from user_faq where faq_id=?";
		Faq faq = null;
		Cursor cursor = null;
		String[] arg = {faqId};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			// Reads only the first matching row. Further rows with the same faq_id are ignored
			// because there is no loop here.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				faq = new Faq();
					String tmp_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
					faq.set_id(tmp_id);
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}

	/**
	 * 根据提交时间查询_id
	 * 
	 * @param date
	 * @return
	 */
	public String queryFaq_IdFromDate(String date) {
		// Selects all columns but reads only _id, and only from the first row whose submit_date
		// equals the argument. Returns null when no row matches.
		String sql = "select * from user_faq where submit_date=?";
		String _id = null;
		Cursor cursor = null;
		String[] arg = {date};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));	//_id以int类型存储,返回时用字符串
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return _id;
	}

	/**
	 * 查询is_read为2的faq
	 * 
	 * @return
	 */
	public ArrayList<Faq> queryAllFaqsOfHasRead() {
		// Collects rows whose is_read is '2' and fills only faqId on each Faq. Returns null when
		// there are none.
		String sql = "select * from user_faq where is_read=?";
		ArrayList<Faq> faqs = null;
		Cursor cursor = null;
		String[] arg = { "2" };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				faqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faqs;
	} 

	/**
	 * 返回未读答案数，bookid为null时统计全部
	 * 
	 * @param bookid
	 * @return
	 */
	public int queryAllNoReadFaq(String bookid) {
		// Counts rows that have is_read '0' and is_answer '1'. The statement and arguments are
		// chosen together from bookid.
		String sql = "select * from user_faq where is_read=? and book_id=? and is_answer='1'";
		String bookidStr = null;
		// For a null bookid the book_id clause is dropped, and the count covers every book.
		if(bookid == null){
			sql = "select * from user_faq where is_read=? and is_answer='1'";
		} else {
			bookidStr = bookid;
		}
		
		int count = 0;
		Cursor cursor = null;
		String arg[] = null;
		// Argument count must match the chosen statement. "b1" gives {"0", "b1"} for the
		// two-placeholder form, while null gives {"0"} for the one-placeholder form.
		if(bookidStr == null){
			arg = new String[] { "0" };
		} else {
			arg = new String[] { "0", bookidStr };
		}
		
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			// The count is the number of rows in the result. If rawQuery throws, the catch leaves
			// count at its initial 0.
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Deletes every row of user_faq with no filter. Any error is printed and not rethrown.
	 */
	public void deleteAllFaq(){
		String sql = "delete from user_faq";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
