package com.callevel.eduhadoop.school.entity;

/**
 * A homework row; status 0 = not read yet, 1 = read. Also posted empty on EventBus after a new
 * homework is published.
 */
public class HomeWorkBean {
    /**
     * In the empty event instance every int is 0 and every String null, so status reads as not
     * read.
     */
    private int id;
    private String title;
    private String subjectName;
    private String userName;
    private String addTime;
    private int status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getUserName() {
        return userName;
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
