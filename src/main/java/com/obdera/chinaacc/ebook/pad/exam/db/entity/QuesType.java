/*
 * Serializable record of one question type: its id, display name, paper type name, view type,
 * status, description, sequence, creator and creation time. Every field is a String with a plain
 * getter and setter, and the class holds no logic.
 */
package com.obdera.chinaacc.ebook.pad.exam.db.entity;

import java.io.Serializable;

public class QuesType implements Serializable {
    /**
     * The fixed id keeps serialized instances readable for as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 3055548537119103562L;
    /**
     * 题型Id
     */
    private String quesTypeID;
    /**
     * 题型名字
     */
    private String viewTypeName;
    private String createTime;
    private String paperTypeName;
    private String quesViewType;
    private String status;
    private String description;
    /**
     * Held as text, so sorting on this value as it stands compares strings, and "10" sorts before
     * "9".
     */
    private String sequence;
    private String creator;

    public String getQuesTypeID() {
	return quesTypeID;
    }

    public void setQuesTypeID(String quesTypeID) {
	this.quesTypeID = quesTypeID;
    }

    public String getCreateTime() {
	return createTime;
    }

    public void setCreateTime(String createTime) {
	this.createTime = createTime;
    }

    public String getPaperTypeName() {
	return paperTypeName;
    }

    public void setPaperTypeName(String paperTypeName) {
	this.paperTypeName = paperTypeName;
    }

    public String getQuesViewType() {
	return quesViewType;
    }

    public void setQuesViewType(String quesViewType) {
	this.quesViewType = quesViewType;
    }

    public String getStatus() {
	return status;
    }

    public void setStatus(String status) {
	this.status = status;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public String getSequence() {
	return sequence;
    }

    public void setSequence(String sequence) {
	this.sequence = sequence;
    }

    public String getViewTypeName() {
	return viewTypeName;
    }

    public void setViewTypeName(String viewTypeName) {
	this.viewTypeName = viewTypeName;
    }

    public String getCreator() {
	return creator;
    }

    public void setCreator(String creator) {
	this.creator = creator;
    }

}
