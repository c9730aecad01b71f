package com.obdera.chinaacc.ebook.pad.exam.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡中一种题型及其试题
 */
public class AnswercardBean {
    private String typeName;
    private ArrayList<QuestionBean> questions;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<QuestionBean> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<QuestionBean> questions) {
        this.questions = questions;
    }
}
