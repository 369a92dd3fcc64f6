/*
 * Carries one student's score in a subject next to the class's and the grade's figures. Both
 * comparisons reuse ScoreInfo, so they share the same max, min and average fields.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * One student's score in one subject, with the class's and the grade's max, min and average.
 */
public class SubjectScoreBean {
    /**
     * The student's own name and score.
     */
    private StudentScore studentScore;
    private ScoreInfo classScoreInfo;
    private ScoreInfo gradeScoreInfo;

    public StudentScore getStudentScore() {
        return studentScore;
    }

    public ScoreInfo getClassScoreInfo() {
        return classScoreInfo;
    }

    public ScoreInfo getGradeScoreInfo() {
        return gradeScoreInfo;
    }

    public static class StudentScore {
        private String name;
        private String score;

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }
    }

    /**
     * Shared shape for the class and grade figures. All values are strings as given, such as
     * "89.5", so comparing them as numbers needs parsing first.
     */
    public static class ScoreInfo {
        private String maxScore;
        private String minScore;
        private String avgScore;

        public String getMaxScore() {
            return maxScore;
        }

        public String getMinScore() {
            return minScore;
        }

        public String getAvgScore() {
            return avgScore;
        }
    }
}
