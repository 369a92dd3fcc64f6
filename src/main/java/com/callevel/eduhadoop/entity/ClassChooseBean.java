package com.callevel.eduhadoop.entity;

public class ClassChooseBean {
    private int classId;
    private String className;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }
}
