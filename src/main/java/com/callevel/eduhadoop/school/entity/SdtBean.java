/*
 * Holds a student's profile for display: photo, name, school, grade, class and student number,
 * plus a leave flag.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * A student's profile; leaveFlag is not 0 while the student is on leave.
 */
public class SdtBean {
    private String header;
    private String name;
    private String schoolName;
    private String gradeName;
    private String className;
    private String studentNo;
    /**
     * Any non-zero value marks the student as on leave; it is 0, meaning not on leave, when the
     * data leaves it out.
     */
    private int leaveFlag;

    public String getHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getClassName() {
        return className;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public int getLeaveFlag() {
        return leaveFlag;
    }
}
