package com.callevel.eduhadoop.entity;

import java.io.Serializable;

/**
 * A received file; isRead 1 once opened.
 */
public class FileListBean implements Serializable {
    private String fileId;
    private String title;
    private String sendName;
    private String addTime;
    private int isRead;

    public String getFileId() {
        return fileId;
    }

    public String getTitle() {
        return title;
    }

    public String getSendName() {
        return sendName;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
