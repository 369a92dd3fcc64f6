package com.callevel.eduhadoop.entity;

public class LogListBean {
    private String dealName;
    private String dealTime;
    private String remark;
    private String refuseContent;

    public String getDealName() {
        return dealName;
    }

    public String getDealTime() {
        return dealTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getRefuseContent() {
        return refuseContent;
    }

    public void setRefuseContent(String refuseContent) {
        this.refuseContent = refuseContent;
    }
}
