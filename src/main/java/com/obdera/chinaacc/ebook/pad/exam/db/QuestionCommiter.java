/*
 * Records that the user has done questions, through an ExamRecordService bound to one user id and
 * ebook id at construction. A caller sets recordType to one of the four COMMIT_TYPE constants,
 * sets the matching ID field, then calls recordDoQuestion, which picks the service insert for that
 * type. Any other recordType value, including the initial 0, makes recordDoQuestion do nothing.
 */
package com.obdera.chinaacc.ebook.pad.exam.db;

import android.content.Context;

import com.obdera.frame.log.Logger;

/**
 * 
 * @description 用于记录做题信息
 * 
 */
public class QuestionCommiter {

	/** 记录做题的四种类型 **/
	public static final int COMMIT_TYPE_CHAPTER = 1;
	public static final int COMMIT_TYPE_SECTION = 2;
	public static final int COMMIT_TYPE_PAPER = 3;
	public static final int COMMIT_TYPE_QUESTION = 4;
	/** 记录类型 **/
	private int recordType = 0;
	/** 考试记录服务类 **/
	private ExamRecordService service;

	/** 被记录的IDs**/
	private String chapterID, sectionID, paperID;
	private String[] questionIDs;

	private static final String TAG = "QuestionCommiter";

	/**
	 * The service keeps uid and ebookID for this commiter's whole life; recording for another user
	 * or ebook needs a new instance.
	 */
	public QuestionCommiter(String uid, String ebookID, Context context) {
		service = new ExamRecordService(uid, ebookID, context);
	}

	/**
	 * @description 记录做题
	 */
	public void recordDoQuestion() {
		// Only the ID field that matches recordType is passed on and the other fields are ignored.
		// For example, type SECTION with only chapterID set sends a null sectionID to the service.
		switch (recordType) {
		case COMMIT_TYPE_CHAPTER:
			service.insertRecordByChapterID(chapterID);
			Logger.i(TAG, "-----------记录chpaterID做题------------");
			break;
		case COMMIT_TYPE_SECTION:
			service.insertRecordBySectionID(sectionID);
			Logger.i(TAG, "-----------记录sectionID做题------------");
			break;
		case COMMIT_TYPE_PAPER:
			service.insertRecordByPaperID(paperID);
			Logger.i(TAG, "-----------记录paperID做题------------");
			break;
		case COMMIT_TYPE_QUESTION:
			service.insertRecordByQuestionID(questionIDs);
			Logger.i(TAG, "-----------记录questionIDs做题------------");
			break;

		default:
			break;
		}

	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getPaperID() {
		return paperID;
	}

	public void setPaperID(String paperID) {
		this.paperID = paperID;
	}

	public String[] getQuestionIDs() {
		return questionIDs;
	}

	public void setQuestionIDs(String[] questionIDs) {
		this.questionIDs = questionIDs;
	}

}
