package com.callevel.eduhadoop.entity;

/**
 * Event carrying the new head picture's file id.
 */
public class UpHeaderBean {
    private String head;

    public UpHeaderBean(String head) {
        this.head = head;
    }

    public String getHead() {
        return head;
    }
}
