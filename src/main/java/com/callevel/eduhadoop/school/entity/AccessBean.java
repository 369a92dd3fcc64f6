package com.callevel.eduhadoop.school.entity;

/**
 * A student's latest gate record; id is the student id, type 1 entered.
 */
public class AccessBean {
    private int id;
    private String name;
    private String header;
    private String gateName;
    /**
     * Only 1 means entered; any other value, including an unset int's 0, does not.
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

    public String getGateName() {
        return gateName;
    }

    public int getType() {
        return type;
    }

    public String getAddTime() {
        return addTime;
    }
}
