/*
 * Serializable summary of a finished set of questions: correct rate, time spent as text, and
 * counts of total, correct, wrong and unanswered questions. Nothing is computed or checked here,
 * so keeping totalNum equal to the sum of the other counts is up to the code that fills it.
 */
package com.obdera.chinaacc.ebook.pad.exam.entity;

import java.io.Serializable;

public class QuestionResultBean implements Serializable {
    private static final long serialVersionUID = 2333076950651692015L;
    /**
     * A float with no scale fixed here; whether it holds 0 to 1 or a percentage is decided by
     * whoever sets it.
     */
    private float correctRate;
    /**
     * Stored as preformatted text, not as a number of time units.
     */
    private String costTime;
    private int totalNum;
    private int correctNum;
    private int errorNum;
    private int unDoNum;

    public float getCorrectRate() {
	return correctRate;
    }

    public void setCorrectRate(float correctRate) {
	this.correctRate = correctRate;
    }

    public String getCostTime() {
	return costTime;
    }

    public void setCostTime(String costTime) {
	this.costTime = costTime;
    }

    public int getTotalNum() {
	return totalNum;
    }

    public void setTotalNum(int totalNum) {
	this.totalNum = totalNum;
    }

    public int getCorrectNum() {
	return correctNum;
    }

    public void setCorrectNum(int correctNum) {
	this.correctNum = correctNum;
    }

    public int getErrorNum() {
	return errorNum;
    }

    public void setErrorNum(int errorNum) {
	this.errorNum = errorNum;
    }

    public int getUnDoNum() {
	return unDoNum;
    }

    public void setUnDoNum(int unDoNum) {
	this.unDoNum = unDoNum;
    }

}
