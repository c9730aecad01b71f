package com.obdera.chinaacc.ebook.pad.app.entity;

import java.io.Serializable;

/**
 * 专业(图书导航的大类)
 */
public class LeadMajor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String majorId;// 专业id
    private String majorName;// 专业名称
    private String majorColor;// 专业颜色/图片
    private int majorSeqence;// 排序

    public String getMajorId() {
        return majorId;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public String getMajorColor() {
        return majorColor;
    }

    public void setMajorColor(String majorColor) {
        this.majorColor = majorColor;
    }

    public int getMajorSeqence() {
        return majorSeqence;
    }

    public void setMajorSeqence(int majorSeqence) {
        this.majorSeqence = majorSeqence;
    }
}
