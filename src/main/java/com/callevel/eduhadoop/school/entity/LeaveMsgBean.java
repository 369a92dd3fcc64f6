/*
 * Serves two roles: a parent's consultation with its reply, read from data, and an EventBus event
 * whose status tells the message list what to do. The setters for name, consultReplyStatus and
 * status allow an existing row or a new event object to be changed after creation.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * A parent's message (consultation) and, once answered, the reply. Also an EventBus event whose
 * status says what the list should do: 0 = reload, 1 = mark the opened row replied.
 */
public class LeaveMsgBean {
    private String id;
    private String sender;
    private String name;
    private String content;
    private String addTime;
    private String consultInfoContent;
    private String consultReplyContent;
    private String consultTime;
    /**
     * Reply state of the consultation; setConsultReplyStatus lets a row be marked replied locally
     * without a reload.
     */
    private int consultReplyStatus;
    /**
     * A new object has 0 here, so an event posted without calling setStatus asks the list to
     * reload.
     */
    private int status;

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getConsultInfoContent() {
        return consultInfoContent;
    }

    public String getConsultReplyContent() {
        return consultReplyContent;
    }

    public String getConsultTime() {
        return consultTime;
    }

    public int getConsultReplyStatus() {
        return consultReplyStatus;
    }

    public void setConsultReplyStatus(int consultReplyStatus) {
        this.consultReplyStatus = consultReplyStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
