/*
 * Carries one consultation message and its reply as plain fields. These cover who wrote each,
 * their text, their add times kept as strings, and two int status codes, one for the message and
 * one for the reply. Every field has a matching getter and setter with no checks, so nulls and any
 * status value pass through unchanged.
 */
package com.callevel.eduhadoop.school.entity;

public class LeaveMsgDBean {

    private String consultInfoName;
    private String consultInfoContent;
    /**
     * Reads as 0 when never set. This class gives the code no meaning and checks no range.
     */
    private int consultReplyStatus;
    private String consultReplyName;
    /**
     * Like the reply status, this defaults to 0 and is stored exactly as given.
     */
    private int consultInfoStatus;
    /**
     * Kept as a string exactly as set; nothing here parses or checks its format.
     */
    private String consultReplyaddTime;
    /**
     * The id is a String here, unlike the int status fields beside it.
     */
    private String id;
    private String consultReplyContent;
    private String consultInfoaddTime;

    public String getConsultInfoName() {
        return consultInfoName;
    }

    public void setConsultInfoName(String consultInfoName) {
        this.consultInfoName = consultInfoName;
    }

    public String getConsultInfoContent() {
        return consultInfoContent;
    }

    public void setConsultInfoContent(String consultInfoContent) {
        this.consultInfoContent = consultInfoContent;
    }

    public int getConsultReplyStatus() {
        return consultReplyStatus;
    }

    public void setConsultReplyStatus(int consultReplyStatus) {
        this.consultReplyStatus = consultReplyStatus;
    }

    public String getConsultReplyName() {
        return consultReplyName;
    }

    public void setConsultReplyName(String consultReplyName) {
        this.consultReplyName = consultReplyName;
    }

    public int getConsultInfoStatus() {
        return consultInfoStatus;
    }

    public void setConsultInfoStatus(int consultInfoStatus) {
        this.consultInfoStatus = consultInfoStatus;
    }

    public String getConsultReplyaddTime() {
        return consultReplyaddTime;
    }

    public void setConsultReplyaddTime(String consultReplyaddTime) {
        this.consultReplyaddTime = consultReplyaddTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConsultReplyContent() {
        return consultReplyContent;
    }

    public void setConsultReplyContent(String consultReplyContent) {
        this.consultReplyContent = consultReplyContent;
    }

    public String getConsultInfoaddTime() {
        return consultInfoaddTime;
    }

    public void setConsultInfoaddTime(String consultInfoaddTime) {
        this.consultInfoaddTime = consultInfoaddTime;
    }
}
