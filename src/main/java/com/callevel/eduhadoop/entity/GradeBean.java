package com.callevel.eduhadoop.entity;

public class GradeBean {
    private int gradeId;
    private String gradeName;

    public int getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }
}
