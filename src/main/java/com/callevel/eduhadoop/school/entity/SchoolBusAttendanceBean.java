/*
 * Holds one student's school bus boarding record: student name, class and grade names, boarding
 * time as a string, a header string and an int status. Each field is read and written only through
 * plain getters and setters with no validation.
 */
package com.callevel.eduhadoop.school.entity;

public class SchoolBusAttendanceBean {

    private String studentName;
    private String aboardTime;
    /**
     * Defaults to 0 when never set; this class defines no codes for it and checks no range.
     */
    private int status;
    private String header;
    private String className;
    private String gradeName;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAboardTime() {
        return aboardTime;
    }

    public void setAboardTime(String aboardTime) {
        this.aboardTime = aboardTime;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
