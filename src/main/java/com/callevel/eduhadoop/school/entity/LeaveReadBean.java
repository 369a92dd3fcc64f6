package com.callevel.eduhadoop.school.entity;

/**
 * Event: the leave request with this id has been read.
 */
public class LeaveReadBean {
    /**
     * Same int type as LeaveBean.id, so the two compare directly.
     */
    private int id;

    public LeaveReadBean(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
