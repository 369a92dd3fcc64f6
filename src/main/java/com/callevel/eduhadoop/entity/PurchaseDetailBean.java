package com.callevel.eduhadoop.entity;

import java.util.ArrayList;

/**
 * Purchase detail; fileUrl is a comma-separated list, status 0 pending, 1 passed, 2 refused, 3 ended.
 */
public class PurchaseDetailBean {
    private String title;
    private String description;
    private String schoolName;
    private String userName;
    private String linkTel;
    private String addTime;
    private String fileUrl;
    private String refuseContent;
    private int status;
    private ArrayList<LogListBean> logList;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUserName() {
        return userName;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getRefuseContent() {
        return refuseContent;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<LogListBean> getLogList() {
        return logList;
    }
}
