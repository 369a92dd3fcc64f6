package com.callevel.eduhadoop.school.entity;

/**
 * One student's score in a class ranking.
 */
public class StudentScoreListBean {
    private String name;
    /**
     * A String: parse before sorting by score, as text "9" sorts after "10".
     */
    private String score;

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }
}
