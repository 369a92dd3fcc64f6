package com.callevel.eduhadoop.school.entity;

/**
 * One dorm in/out record of a student; id is the student's id, type 1 = in, 2 = out.
 */
public class DormAttendanceBean {
    /**
     * The student's id, not the record's, so many records can share one id.
     */
    private int id;
    private String name;
    private String header;
    private String dormName;
    /**
     * Only 1 and 2 are defined; treat any other value as neither in nor out.
     */
    private int type;
    private String addTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public String getDormName() {
        return dormName;
    }

    public int getType() {
        return type;
    }

    public String getAddTime() {
        return addTime;
    }
}
