/*
 * Carries one leave-request row for a list. Every field except readFlag is read-only, so a row can
 * be marked read locally without reloading.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * A leave request row. status 0 = pending, 1 = approved, 2 = refused; readFlag 0 = unread.
 */
public class LeaveBean {
    private int id;
    private String name;
    private String argName;
    private String reason;
    private String addTime;
    private int status;
    /**
     * Defaults to 0, meaning unread, when the data omits it; setReadFlag is the only member that
     * changes it after parsing.
     */
    private int readFlag;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArgName() {
        return argName;
    }

    public String getReason() {
        return reason;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getStatus() {
        return status;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }
}
