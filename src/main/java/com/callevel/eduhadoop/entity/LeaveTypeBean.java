package com.callevel.eduhadoop.entity;

/**
 * A leave type; isChecked 1 when chosen.
 */
public class LeaveTypeBean {
    private String argId;
    private String argName;
    private int isChecked;

    public String getArgId() {
        return argId;
    }

    public String getArgName() {
        return argName;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
}
