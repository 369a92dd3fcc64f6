/*
 * Holds the signed-in teacher's profile and is Serializable, so it can be passed between screens.
 * Only header has a setter, so a new avatar can be stored in the existing object while the other
 * fields stay as parsed.
 */
package com.callevel.eduhadoop.school.entity;

import java.io.Serializable;

/**
 * The signed-in teacher's profile; sex 1 male, 9 unknown, other female.
 */
public class TeacherInfoBean implements Serializable {
    private String header;
    private String userNo;
    private String teachName;
    private String roleName;
    private String schoolName;
    private String subjectName;
    /**
     * A missing value gives 0, which falls under "other" and so counts as female.
     */
    private int sex;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getTeachName() {
        return teachName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getSex() {
        return sex;
    }
}
