/*
 * Holds two LeadMajor values, major0 and major1, as one serializable object with plain getters and
 * setters; either field stays null until its setter is called.
 */
package com.obdera.chinaacc.ebook.pad.app.entity;

import java.io.Serializable;

public class LeadMajorList implements Serializable {
    private static final long serialVersionUID = 1L;
    private LeadMajor major0;
    private LeadMajor major1;

    public LeadMajor getMajor0() {
        return major0;
    }

    public void setMajor0(LeadMajor major0) {
        this.major0 = major0;
    }

    public LeadMajor getMajor1() {
        return major1;
    }

    public void setMajor1(LeadMajor major1) {
        this.major1 = major1;
    }
}
