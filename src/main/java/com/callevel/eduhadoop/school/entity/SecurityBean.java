/*
 * Holds a short user record with uid, name, user number, photo and school. It is read-only, and
 * its fields are filled only from outside the class.
 */
package com.callevel.eduhadoop.school.entity;

public class SecurityBean {
    /**
     * Kept as a string, unlike the int ids of the other rows.
     */
    private String uid;
    private String name;
    private String userNo;
    private String header;
    private String schoolName;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getHeader() {
        return header;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
