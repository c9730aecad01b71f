/*
 * One reading action on a book page, loaded from a database row through a Cursor, with public
 * fields and no methods. The integer CODE_ constants and the STYLE_ strings are values for
 * classifying actions. The cursor constructor fills the block-record fields, then splits the
 * stored jsonText into the start and end label/offset pairs that place the action in the page.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.database.Cursor;

import com.obdera.lib.utils.StringUtil;

public class ReadAction {

	public static final int CODE_OF_MARK = 1;
	public static final int CODE_OF_WAVE = 2;
	public static final int CODE_OF_IMPORTANT = 3;
	public static final int CODE_OF_LINE = 4;
	public static final int CODE_OF_IMG = 5;
	public static final int CODE_OF_PAPER = 6;
	public static final int CODE_OF_QUESTION = 7;
	public static final int CODE_OF_EXAM = 71;
	public static final int HASH_CODE_X = 8;
	public static final int HASH_CODE_Y = 9;
	public static final int CODE_OF_LOOK_NOTE = 10;
	public static final int CODE_OF_ASK = 11;
	public static final int CODE_OF_VIDEO = 12;

	public static final String STYLE_OF_RECORD_WAVE = "wave";
	public static final String STYLE_OF_RECORD_IMPORTANT = "important";
	public static final String STYLE_OF_RECORD_LINE = "line";

	/**
	 * Stays -1 until set directly or read from the type column.
	 */
	public int type = -1;
	public String startLabel;
	/**
	 * startOffSet and endOffSet stay 0 and both labels stay null unless the cursor row holds a
	 * non-empty jsonText.
	 */
	public int startOffSet;
	public String endLabel;
	public int endOffSet;

	/***************************** 块记录 ******************************/
	public String pid;
	public String sid;
	public String section_id;
	public String oid;
	public String chapter_id;
	public String book_id;
	public String user_id;
	public String chapter_name;
	public String date;
	public String piece_id;
	public String piece_name;
	/**
	 * Read from the content column, not from a column of this name.
	 */
	public String signContent;
	/**
	 * Read from the page_index column, not from a column of this name.
	 */
	public int htmlIndex;
	public String position;
	/******************************* OffSet处理 ****************************/
	public String jsonText;
	/*************************** 笔记********************************/
	public String noteContent;
	/*************************** 删除周边操作 ********************************/
	public String deleteOid;

	public ReadAction() {
	}

	/**
	 * Reads the row the cursor is positioned on; section_id, noteContent and deleteOid are not
	 * read here and stay null. A null cursor leaves every field at its default.
	 */
	public ReadAction(Cursor cursor) {
		if (cursor != null) {
			pid = cursor.getString(cursor.getColumnIndex("pid"));
			jsonText = cursor.getString(cursor
					.getColumnIndex("jsonText"));
			sid = cursor.getString(cursor.getColumnIndex("sid"));
			oid = cursor.getString(cursor.getColumnIndex("oid"));
			date = cursor.getString(cursor.getColumnIndex("date"));
			chapter_name = cursor.getString(cursor
					.getColumnIndex("chapter_name"));
			chapter_id = cursor.getString(cursor
					.getColumnIndex("chapter_id"));
			user_id = cursor.getString(cursor
					.getColumnIndex("user_id"));
			book_id = cursor.getString(cursor
					.getColumnIndex("book_id"));
			htmlIndex = cursor.getInt(cursor
					.getColumnIndex("page_index"));
			position = cursor.getString(cursor
					.getColumnIndex("position"));
			signContent = cursor.getString(cursor
					.getColumnIndex("content"));
			type = cursor.getInt(cursor.getColumnIndex("type"));
			piece_id = cursor.getString(cursor
					.getColumnIndex("piece_id"));
			piece_name = cursor.getString(cursor
					.getColumnIndex("piece_name"));
			// jsonText format: "startLabel:startOffset;endLabel:endOffset"
			if (StringUtil.isNotNull(jsonText)) {
				// For "p3:5;p4:12" this gives startLabel "p3", startOffSet 5, endLabel "p4",
				// endOffSet 12. Text with no ';' or no ':' fails on the array index, a non-numeric
				// offset throws NumberFormatException, and anything after a second ';' is ignored.
				String[] allOffset = jsonText.split(";");
				String[] start = allOffset[0].split(":");
				String[] end = allOffset[1].split(":");
				startLabel = start[0];
				startOffSet = Integer.parseInt(start[1]);
				endLabel = end[0];
				endOffSet = Integer.parseInt(end[1]);
			}
		}
	}
}
