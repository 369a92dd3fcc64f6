/*
 * Identifies one exam by id, name and time. It is Serializable, so it can travel whole in an
 * Intent or Bundle extra.
 */
package com.callevel.eduhadoop.school.entity;

import java.io.Serializable;

/**
 * An exam; addTime is "yyyy-MM-dd HH:mm:ss".
 */
public class PGradeBean implements Serializable {
    private String id;
    private String examName;
    private String addTime;

    public String getId() {
        return id;
    }

    public String getExamName() {
        return examName;
    }

    public String getAddTime() {
        return addTime;
    }
}
