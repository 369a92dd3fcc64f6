/*
 * Holds one repair order through its whole life. It covers what was reported (title, content,
 * place, contact, pictures) and how it was dealt with (handler, description, pictures, completion
 * time). All fields are read-only except isRead, which setIsRead changes so a row can show as read
 * without a reload.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * A repair order; the picture fields are comma-separated, status 0 pending, 1 in hand, 2 handled, 3 ended.
 */
public class RepairsBean {
    private int id;
    private String schoolName;
    private String title;
    private String content;
    private String address;
    private String argName;
    private String addTime;
    private String linkMan;
    private String linkTel;
    /**
     * Picture paths joined by commas, so "a.jpg,b.jpg" holds two pictures.
     */
    private String repairPictures;
    /**
     * Pictures added when the order is handled, in the same comma-separated form.
     */
    private String dealPictures;
    private String completeTime;
    private String dealDesc;
    private String handleName;
    private String phone;
    private int status;
    /**
     * Defaults to 0 when the data omits it; setIsRead is the only way it changes after parsing.
     */
    private int isRead;

    public int getId() {
        return id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public String getArgName() {
        return argName;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public String getRepairPictures() {
        return repairPictures;
    }

    public String getDealPictures() {
        return dealPictures;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public String getDealDesc() {
        return dealDesc;
    }

    public String getHandleName() {
        return handleName;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
