/*
 * Holds one reading note as a row of a local database table, moving between a Cursor and
 * ContentValues with the same column names in both directions. The cursor constructor copies a row
 * into the fields, the setters change them, and getContentValues turns them back into values for
 * an insert or update. The _id column is read but never written back, and has no setter.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class Note {
	/**
	 * Filled only by the cursor constructor and left at 0 otherwise; getContentValues leaves it
	 * out, so it is never part of the values written.
	 */
	private int _id;
	/** 所归属的笔记ID */
	private String note_id = "";
	/** 笔记提交日期 */
	private String submit_date = "";
	private String note_content = "";
	private String book_id = "";
	private String book_name = "";
	/** 所归属的章节ID */
	private String chapter_id = "";
	/**
	 * Unlike the other text fields it starts as null, not "", so a Note never given a chapter name
	 * puts a null chapter_name into getContentValues.
	 */
	private String chapter_name;
	/** 所归属的章节选项ID */
	private String selection_id = "";
	/** 所归属的章节选项title */
	private String selection_name = "";
	private String oid = "";

	public Note() {
	}

	/**
	 * Reads the row the cursor is already positioned on, by column name, and that row must hold
	 * every named column. A null cursor leaves all defaults in place. A null column value replaces
	 * the "" default with null.
	 */
	public Note(Cursor cursor) {
		if (cursor != null) {
			_id = cursor.getInt(cursor.getColumnIndex("_id"));
			note_id = cursor.getString(cursor
							.getColumnIndex("note_id"));
			submit_date = cursor.getString(cursor
							.getColumnIndex("submit_date"));
			note_content = cursor.getString(cursor
							.getColumnIndex("note_content"));
			book_id = cursor.getString(cursor
							.getColumnIndex("book_id"));
			book_name = cursor.getString(cursor
							.getColumnIndex("book_name"));
			chapter_id = cursor.getString(cursor
							.getColumnIndex("chapter_id"));
			chapter_name = cursor.getString(cursor
							.getColumnIndex("chapter_name"));
			selection_id = cursor.getString(cursor
							.getColumnIndex("selection_id"));
			selection_name = cursor.getString(cursor
							.getColumnIndex("selection_name"));
			oid = cursor.getString(cursor
							.getColumnIndex("oid"));
		}
	}

	public String getChapter_name() {
		return chapter_name;
	}

	public void setChapter_name(String chapter_name) {
		this.chapter_name = chapter_name;
	}

	/**
	 * Uses exactly the column names the cursor constructor reads, minus _id, so a note read and
	 * then written keeps every text field unchanged.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("note_id", note_id);
		values.put("submit_date", submit_date);
		values.put("note_content", note_content);
		values.put("book_id", book_id);
		values.put("book_name", book_name);
		values.put("chapter_id", chapter_id);
		values.put("chapter_name", chapter_name);
		values.put("selection_id", selection_id);
		values.put("selection_name", selection_name);
		values.put("oid", oid);
		return values;
	}

	public int get_id() {
		return _id;
	}

	public String getNote_id() {
		return note_id;
	}

	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}

	public String getSubmit_date() {
		return submit_date;
	}

	public void setSubmit_date(String submit_date) {
		this.submit_date = submit_date;
	}

	public String getNote_content() {
		return note_content;
	}

	public void setNote_content(String note_content) {
		this.note_content = note_content;
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getBook_name() {
		return book_name;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	public String getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(String chapter_id) {
		this.chapter_id = chapter_id;
	}

	public String getSelection_id() {
		return selection_id;
	}

	public void setSelection_id(String selection_id) {
		this.selection_id = selection_id;
	}

	public String getSelection_name() {
		return selection_name;
	}

	public void setSelection_name(String selection_name) {
		this.selection_name = selection_name;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
