package com.obdera.chinaacc.ebook.pad.exam.db.entity;

/**
 * 试卷类(大题)
 */
public class PaperPart {
    private String paperId;
    private String partId;
    private String partName;

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }
}
