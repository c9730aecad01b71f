package com.obdera.chinaacc.ebook.pad.exam.db.entity;

import java.io.Serializable;

/**
 * 试题选项
 */
public class QuestionOption implements Serializable {
    private static final long serialVersionUID = 1L;
    private String questionId;
    /** 选项内容 */
    public String quesOption;
    /** 选项值(A、B、C...) */
    public String quesValue;
    private String sequence;
    /** 用户是否选中 */
    public boolean isChoice;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuesOption() {
        return quesOption;
    }

    public void setQuesOption(String quesOption) {
        this.quesOption = quesOption;
    }

    public String getQuesValue() {
        return quesValue;
    }

    public void setQuesValue(String quesValue) {
        this.quesValue = quesValue;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
