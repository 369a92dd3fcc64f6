package com.callevel.eduhadoop.school.entity;

/**
 * A bus-escort record, status 0 for the trip under way. Also posted as an event when a trip ends.
 */
public class CarRecordsBean {
    private int id;
    /**
     * An unset int reads 0, the same value as a trip under way.
     */
    private int status;
    private String carNum;
    private String addTime;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getAddTime() {
        return addTime;
    }
}
