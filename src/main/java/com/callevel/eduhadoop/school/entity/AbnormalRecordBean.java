package com.callevel.eduhadoop.school.entity;

/**
 * A gate or dorm anomaly of one student. id is the student's id; type 1 marks a boarder.
 */
public class AbnormalRecordBean {
    private int id;
    private String name;
    private String header;
    private String cardTime;
    private String anomalyTime;
    /**
     * Compare with 1; any other value, including the 0 of an unset int, counts as not boarding.
     */
    private int type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public String getCardTime() {
        return cardTime;
    }

    public String getAnomalyTime() {
        return anomalyTime;
    }

    public int getType() {
        return type;
    }
}
