/*
 * Mutable holder of three strings (a time, an info text and a status) with plain getters and
 * setters and no checks on the values.
 */
package com.callevel.eduhadoop.school.entity;

public class AttendanceDetailsBean {
    private String time;
    private String info;
    private String status;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
