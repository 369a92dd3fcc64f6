package com.callevel.eduhadoop.school.entity;

/**
 * A teacher's appraisal of a student; also posted empty on EventBus after a new one is published.
 */
public class CommentBean {
    /**
     * An empty instance, as posted on EventBus, has all three fields null.
     */
    private String name;
    private String comment;
    private String addTime;

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getAddTime() {
        return addTime;
    }
}
