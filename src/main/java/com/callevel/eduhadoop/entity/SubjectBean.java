package com.callevel.eduhadoop.entity;

/**
 * A subject of a class or an exam.
 */
public class SubjectBean {
    private int subjectId;
    private String subjectName;

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
