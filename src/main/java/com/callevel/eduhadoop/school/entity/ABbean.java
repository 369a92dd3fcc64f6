/*
 * Holds a user's number, name, subject, role name and header as strings; it has only getters, so
 * this code only reads them.
 */
package com.callevel.eduhadoop.school.entity;

public class ABbean {
    private String userNo;
    private String name;
    private String subjectName;
    private String roleName;
    private String header;

    public String getUserNo() {
        return userNo;
    }

    public String getName() {
        return name;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getHeader() {
        return header;
    }
}
