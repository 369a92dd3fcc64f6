/*
 * Holds one lesson of a timetable as read-only data: its position in the day, subject, teacher,
 * grade and class. The class has no setters, so its values are filled reflectively, as a JSON
 * parser does.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * One lesson of a day's timetable.
 */
public class ClassTimeTableBean {
    /**
     * Order of the lesson within the day as given by the data; it stays 0 if the data omits it.
     */
    private int section;
    private String subjectName;
    private String teachName;
    private String gradeName;
    private String className;

    public int getSection() {
        return section;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTeachName() {
        return teachName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getClassName() {
        return className;
    }
}
