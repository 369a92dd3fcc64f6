/*
 * Holds the full detail of one leave request: contact phone, time span, reason, current status and
 * the ordered approval log. All fields are read-only here, so the object reflects the data exactly
 * as parsed.
 */
package com.callevel.eduhadoop.school.entity;

import com.callevel.eduhadoop.entity.LogListBean;

import java.util.ArrayList;

/**
 * One leave request with its approval log (oldest step first). status 0 = pending, 1 = approved,
 * 2 = refused; refuseContent is the reason of a refusal.
 */
public class LeaveDetailBean {
    private String name;
    private String linkTel;
    private String argName;
    private String beginTime;
    private String endTime;
    private String reason;
    private String addTime;
    private int status;
    /**
     * Read together with status 2, which is the refused state.
     */
    private String refuseContent;
    /**
     * getLogList returns this field as is, so a caller gets null when the data carried no log and
     * must check before iterating.
     */
    private ArrayList<LogListBean> logList;

    public String getName() {
        return name;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public String getArgName() {
        return argName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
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

    public String getRefuseContent() {
        return refuseContent;
    }

    public ArrayList<LogListBean> getLogList() {
        return logList;
    }
}
