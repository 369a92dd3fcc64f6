package com.callevel.eduhadoop.school.entity;

/**
 * Header of the class tab: grade, class and head teacher names.
 */
public class ClassInfo {
    /**
     * Grade and class are separate names; join them grade first, as the timetable and bus rows do.
     */
    private String gradeName;
    private String className;
    private String teacherName;

    public String getGradeName() {
        return gradeName;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacherName() {
        return teacherName;
    }
}
