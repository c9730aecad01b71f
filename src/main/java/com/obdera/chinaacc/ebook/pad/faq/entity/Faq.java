/*
 * A serializable record of one FAQ entry: a user question or a highlight-based question tied to a
 * book, chapter, section and text range, with its answer, read, draft and topic state. Every
 * field, flags and positions included, is a String reached through plain getters and setters with
 * no checks. The public constants supply the flag strings to compare against. toString joins every
 * field into one line.
 */
package com.obdera.chinaacc.ebook.pad.faq.entity;

import java.io.Serializable;

/**
 * Many flag constants share a value: IS_TOPIC, YES_ANSWER, YES_READ, IS_DRAFT and QUESTION_FAQ are
 * all "1", so a flag must be checked against the constant for its own field. Read state has three
 * values: NO_READ "0", YES_READ "1" and NEDD_UPLOAD_READ "2", which marks an entry read locally
 * but not yet reported.
 */
public class Faq implements Serializable {

	/**
	 * Changing this value makes Faq instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 是否先专题
	 */
	public static final String IS_TOPIC = "1";

	/**
	 * 没有专题
	 */
	public static final String NO_TOPIC = "0";

	/**
	 * 有新的回复
	 */
	public static final String YES_ANSWER = "1";

	/**
	 * 没有新的回复
	 */
	public static final String NO_ANSWER = "0";

	/**
	 * 该问题已经浏览过了
	 */
	public static final String YES_READ = "1";

	/**
	 * 该问题还没浏览过
	 */
	public static final String NO_READ = "0";

	/**
	 * 标志为已读，但需要通知服务器（本地已读）
	 */
	public static final String NEDD_UPLOAD_READ = "2";

	/**
	 * 是草稿
	 */
	public static final String IS_DRAFT = "1";

	/**
	 * 不是草稿
	 */
	public static final String NO_DRAFT = "0";

	/**
	 * 是问答类型
	 */
	public static final String QUESTION_FAQ = "1";

	/**
	 * 是划线类型
	 */
	public static final String READ_FAQ = "2";

	/**
	 * This is kept separate from faqId; nothing in this class links the two.
	 */
	private String _id;

	private String oid;

	/**
	 * 主键
	 */
	private String faqId;

	/**
	 * 父id
	 */
	private String questionId;

	/**
	 * 提交日期
	 */
	private String submitDate;

	/**
	 * 开始元素名称
	 */
	private String startPtag;

	/**
	 * 开始位置
	 */
	private String startPosition;

	/**
	 * 结束元素名称
	 */
	private String endPtag;

	/**
	 * 结束位置
	 */
	private String endPosition;

	/**
	 * 问答内容
	 */
	private String faqContent;

	/**
	 * 回复内容
	 */
	private String answerContent;

	/**
	 * 回复时间
	 */
	private String answerDate;

	/**
	 * 是否是回复
	 */
	private String isAnswer;

	/**
	 * 问答类型（数字） 1表示问答，2表示划线问答
	 */
	private String faqType;

	/**
	 * 是草稿
	 */
	private String isDraft;

	/**
	 * 回复者
	 */
	private String answerer;

	/**
	 * 书id
	 */
	private String bookId;

	/**
	 * 书name
	 */
	private String bookName;

	/**
	 * 章节id
	 */
	private String chapterId;

	/**
	 * 章节名称
	 */
	private String chapterName;

	/**
	 * 小节id
	 */
	private String sectionId;

	/**
	 * 小节名称
	 */
	private String sectionName;

	/**
	 * 段落id
	 */
	private String pieceId;

	/**
	 * 段落名称
	 */
	private String pieceName;

	/**
	 * 划线原文
	 */
	private String quoteContent;
	/**
	 * 划线的原文html
	 */
	private String oldContent;
	/**
	 * 是否专题：0,1
	 */
	private String isTopic;
	/**
	 * 是否已读
	 */
	private String isRead;

	/**
	 * No constants describe the values of boardId, topicId or categoryId; they are stored exactly
	 * as set.
	 */
	private String boardId;

	private String topicId;

	private String categoryId;

	/**
	 * Getters return null for any field never set, since no field has a default.
	 */
	public String getPieceId() {
		return pieceId;
	}

	public void setPieceId(String pieceId) {
		this.pieceId = pieceId;
	}

	public String getPieceName() {
		return pieceName;
	}

	public void setPieceName(String pieceName) {
		this.pieceName = pieceName;
	}

	public String getStartPtag() {
		return startPtag;
	}

	public void setStartPtag(String startPtag) {
		this.startPtag = startPtag;
	}

	/**
	 * Start and end tags and positions are strings, so comparing positions as numbers needs
	 * parsing by the caller.
	 */
	public String getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public String getEndPtag() {
		return endPtag;
	}

	public void setEndPtag(String endPtag) {
		this.endPtag = endPtag;
	}

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	/**
	 * Holds whatever string was set; compare it with IS_TOPIC or NO_TOPIC.
	 */
	public String getIsTopic() {
		return isTopic;
	}

	public void setIsTopic(String isTopic) {
		this.isTopic = isTopic;
	}

	public String getOldContent() {
		return oldContent;
	}

	public void setOldContent(String oldContent) {
		this.oldContent = oldContent;
	}

	public String getFaqId() {
		return faqId;
	}

	public void setFaqId(String faqId) {
		this.faqId = faqId;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public String getFaqContent() {
		return faqContent;
	}

	public void setFaqContent(String faqContent) {
		this.faqContent = faqContent;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(String answerDate) {
		this.answerDate = answerDate;
	}

	/**
	 * The expected values are YES_ANSWER or NO_ANSWER, but any string is accepted.
	 */
	public String getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(String isAnswer) {
		this.isAnswer = isAnswer;
	}

	public String getAnswerer() {
		return answerer;
	}

	public void setAnswerer(String answerer) {
		this.answerer = answerer;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getQuoteContent() {
		return quoteContent;
	}

	public void setQuoteContent(String quoteContent) {
		this.quoteContent = quoteContent;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * This may be "2" (NEDD_UPLOAD_READ), so checking only for "1" misses entries read locally.
	 */
	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getFaqType() {
		return faqType;
	}

	/**
	 * Nothing checks the value against QUESTION_FAQ "1" or READ_FAQ "2".
	 */
	public void setFaqType(String faqType) {
		this.faqType = faqType;
	}

	public String getIsDraft() {
		return isDraft;
	}

	/**
	 * Compare with IS_DRAFT or NO_DRAFT; any other string is kept as given.
	 */
	public void setIsDraft(String isDraft) {
		this.isDraft = isDraft;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public String toString() {
		// Lists every field, including the full question, answer and quote text, so the output can
		// be long. A new field appears here only if it is added by hand.
		return "Faq [_id=" + _id + ", faqId=" + faqId + ", submitDate="
				+ submitDate + ", faqContent=" + faqContent + ", answerContent="
				+ answerContent + ", answerDate=" + answerDate + ", isAnswer="
				+ isAnswer + ", answerer=" + answerer + ", bookId=" + bookId
				+ ", bookName=" + bookName + ", chapterId=" + chapterId
				+ ", chapterName=" + chapterName + ", sectionId=" + sectionId
				+ ", sectionName=" + sectionName + ", quoteContent="
				+ quoteContent + ", questionId=" + questionId + ", isRead="
				+ isRead + ", faqType=" + faqType + ", isDraft=" + isDraft
				+ ", oid=" + oid + ", boardId=" + boardId + ", topicId="
				+ topicId + ", isTopic=" + isTopic + ", categoryId="
				+ categoryId + ", oldContent=" + oldContent + ", startPtag="
				+ startPtag + ", startPosition=" + startPosition + ", endPtag="
				+ endPtag + ", endPosition=" + endPosition + ", pieceId="
				+ pieceId + ", pieceName=" + pieceName + "]";
	}

}
