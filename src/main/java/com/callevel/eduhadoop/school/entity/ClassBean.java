package com.callevel.eduhadoop.school.entity;

/**
 * One of the teacher's classes (drawer list of MainActivity); posted as an event when it is chosen.
 * classAdviser is the head teacher's id, empty when the teacher is not the head teacher.
 */
public class ClassBean {
    /**
     * classId is a String, so compare ids with equals, not ==.
     */
    private String classId;
    private String className;
    private String gradeName;
    private String classAdviser;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getClassAdviser() {
        return classAdviser;
    }
}
