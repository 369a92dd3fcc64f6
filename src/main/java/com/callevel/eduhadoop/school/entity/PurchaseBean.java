/*
 * Carries one purchase-request row for a list. Only readFlag can change after parsing, through
 * setReadFlag, so a row can be shown as read without reloading the list.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * A purchase request row; status 0 pending, 1 approved, 2 rejected, 3 ended; readFlag 0 unread.
 */
public class PurchaseBean {
    private int id;
    private String title;
    private String userName;
    private String addTime;
    private int status;
    /**
     * Defaults to 0, meaning unread, when the data omits it, since int fields start at 0.
     */
    private int readFlag;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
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
