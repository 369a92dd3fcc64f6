/*
 * Groups three server values, each wrapped in its own one-field object. Reading the head count is
 * getStudentCount().getClassCount(), and an outer getter returns null when its wrapper was never
 * set.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * A class's summary for one exam and subject: head count, pass count and average score.
 */
public class ClassScoreBean {
    private StudentCount studentCount;
    private PassCount passCount;
    private ClassScoreInfo classScoreInfo;

    public StudentCount getStudentCount() {
        return studentCount;
    }

    public PassCount getPassCount() {
        return passCount;
    }

    public ClassScoreInfo getClassScoreInfo() {
        return classScoreInfo;
    }

    /**
     * Counts and the average are kept as strings, so any arithmetic needs parsing first.
     */
    public static class StudentCount {
        private String classCount;

        public String getClassCount() {
            return classCount;
        }
    }

    public static class PassCount {
        private String passCount;

        public String getPassCount() {
            return passCount;
        }
    }

    public static class ClassScoreInfo {
        private String avgScore;

        public String getAvgScore() {
            return avgScore;
        }
    }
}
