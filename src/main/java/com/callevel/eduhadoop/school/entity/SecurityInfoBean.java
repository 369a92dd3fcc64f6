/*
 * Holds a doorkeeper's profile for display: number, name, birthday, role, entry date, school,
 * photo and sex. It is Serializable, so it can be passed whole to another screen in an Intent or
 * Bundle.
 */
package com.callevel.eduhadoop.school.entity;

import java.io.Serializable;

/**
 * A doorkeeper's profile; sex 1 male, 9 unknown, other female.
 */
public class SecurityInfoBean implements Serializable {
    private String userNo;
    private String name;
    private String birthday;
    private String roleName;
    private String entryDate;
    private String schoolName;
    private String header;
    /**
     * A value of 0, which is also what a missing value gives, falls under "other" and so reads as
     * female.
     */
    private int sex;

    public String getUserNo() {
        return userNo;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getHeader() {
        return header;
    }

    public int getSex() {
        return sex;
    }
}
