package com.callevel.eduhadoop.school.entity;

/**
 * One gate or dorm event; addTime is yyyy-MM-dd HH:mm, type 1 entered.
 */
public class AttendanceDetailBean {
    /**
     * addTime stays a string in the format above; parse it with that pattern before comparing
     * times.
     */
    private String addTime;
    private String gateName;
    private String dormName;
    private int type;

    public String getAddTime() {
        return addTime;
    }

    public String getGateName() {
        return gateName;
    }

    public String getDormName() {
        return dormName;
    }

    public int getType() {
        return type;
    }
}
