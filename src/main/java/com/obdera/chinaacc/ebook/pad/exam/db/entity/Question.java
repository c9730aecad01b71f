/*
 * Mutable record of one stored exam question. It holds the ids that tie it to an ebook, chapter,
 * section, paper and parent question, its content, reference answer and analysis, its option list
 * and score fields, and the current user's answer and uid. There is no logic here. QuestionBean
 * reads these fields to build the objects shown in the exam screens, and treats a parentID of "0"
 * as a top-level question.
 */
package com.obdera.chinaacc.ebook.pad.exam.db.entity;

import java.util.List;

public class Question {
    /**
     * 试题id
     */
    private String Id;
    /**
     * 修改状态
     */
    private String modifyStatus;
    /**
     * 父id
     */
    private String parentID;
    /**
     * 题型Id
     */
    private int quesTypeID;
    /**
     * 试卷题目视图类型
     */
    private String quesViewType;
    /**
     * 答题时限
     */
    private String limitMinute;
    /**
     * 选项总数
     */
    private String optNum;
    /**
     * 分值
     */
    private float score;
    private String sequence;
    /**
     * 节id
     */
    private String sectionID;
    private String createTime;
    /**
     * 试题内容
     */
    private String content;
    /**
     * 试题参考答案
     */
    private String answer;
    private String analysis;
    /**
     * May be null. Every QuestionBean path shown puts an empty list in its place, so code reading
     * the bean never sees null from here.
     */
    private List<QuestionOption> Options;
    private String paperId;
    private String ebookid;
    private String status;
    private String creator;
    private String chapterid;
    private String lecture;
    private String splitScore;
    /**
     * 用户做题的答案
     */
    private String userAnswer="null";
    private String uid; //记录用户ID
   
    public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getSectionID() {
	return sectionID;
    }

    public void setSectionID(String sectionID) {
	this.sectionID = sectionID;
    }

    public String getEbookid() {
	return ebookid;
    }

    public void setEbookid(String ebookid) {
	this.ebookid = ebookid;
    }

    public String getChapterid() {
	return chapterid;
    }

    public void setChapterid(String chapterid) {
	this.chapterid = chapterid;
    }

    public String getLecture() {
	return lecture;
    }

    public void setLecture(String lecture) {
	this.lecture = lecture;
    }

    public String getSplitScore() {
	return splitScore;
    }

    public void setSplitScore(String splitScore) {
	this.splitScore = splitScore;
    }

    public String getStatus() {
	return status;
    }

    public void setStatus(String status) {
	this.status = status;
    }

    public String getCreator() {
	return creator;
    }

    public void setCreator(String creator) {
	this.creator = creator;
    }

    public String getModifyStatus() {
	return modifyStatus;
    }

    public void setModifyStatus(String modifyStatus) {
	this.modifyStatus = modifyStatus;
    }

    public String getParentID() {
	return parentID;
    }

    public void setParentID(String parentID) {
	this.parentID = parentID;
    }

    public int getQuesTypeID() {
	return quesTypeID;
    }

    public void setQuesTypeID(int quesTypeID) {
	this.quesTypeID = quesTypeID;
    }

    public String getQuesViewType() {
	return quesViewType;
    }

    public void setQuesViewType(String quesViewType) {
	this.quesViewType = quesViewType;
    }

    public String getLimitMinute() {
	return limitMinute;
    }

    public void setLimitMinute(String limitMinute) {
	this.limitMinute = limitMinute;
    }

    public String getOptNum() {
	return optNum;
    }

    public void setOptNum(String optNum) {
	this.optNum = optNum;
    }

    public float getScore() {
	return score;
    }

    public void setScore(float score) {
	this.score = score;
    }

    public String getCreateTime() {
	return createTime;
    }

    public void setCreateTime(String createTime) {
	this.createTime = createTime;
    }

    public String getAnswer() {
	return answer;
    }

    public String getContent() {
	return content;
    }

    public String getAnalysis() {
	return analysis;
    }

    public String getId() {
	return Id;
    }

    public List<QuestionOption> getOptions() {
	return Options;
    }

    public void setAnswer(String answer) {
	this.answer = answer;
    }

    public void setContent(String content) {
	this.content = content;
    }

    public void setAnalysis(String analysis) {
	this.analysis = analysis;
    }

    public void setId(String id) {
	Id = id;
    }

    public void setOptions(List<QuestionOption> options) {
	// Stores the caller's list reference, so later changes to that list show through getOptions.
	Options = options;
    }

    public String getPaperId() {
	return paperId;
    }

    public void setPaperId(String paperId) {
	this.paperId = paperId;
    }

    public String getSequence() {
	return sequence;
    }

    public void setSequence(String sequence) {
	this.sequence = sequence;
    }

}
