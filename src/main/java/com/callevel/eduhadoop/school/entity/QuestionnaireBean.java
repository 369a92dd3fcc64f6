package com.callevel.eduhadoop.school.entity;

/**
 * A survey row: title and the dates it runs (yyyy-MM-dd).
 */
public class QuestionnaireBean {
    private String id;
    private String title;
    /**
     * Both are yyyy-MM-dd, so the strings compare in date order with compareTo.
     */
    private String beginDate;
    private String endDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
