package com.callevel.eduhadoop.entity;

import java.io.Serializable;

/**
 * 系统通知
 */
public class NoticeBean implements Serializable {
    private String title;
    private String content;//html
    private String userName;
    private String orgName;
    private String addTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getAddTime() {
        return addTime;
    }
}
