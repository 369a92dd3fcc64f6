package com.callevel.eduhadoop.entity;

import java.io.Serializable;

/**
 * A reward (type 1) or penalty record; status 0 unread. Also posted as an event when one is published.
 */
public class PrizeInfoBean implements Serializable {
    private int id;
    private String name;
    private String content;
    private int type;
    private String addTime;
    private int status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
