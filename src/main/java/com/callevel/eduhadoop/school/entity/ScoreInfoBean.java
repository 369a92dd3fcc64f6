/*
 * Carries one student's result in an exam as two nested read-only groups: the total and average
 * score, and the rank in the class and in the grade.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * A student's result in one exam: total and average, and the ranks in class and grade.
 */
public class ScoreInfoBean {
    private SumAvgBean sumAvg;
    private RankBean rank;

    public SumAvgBean getSumAvg() {
        return sumAvg;
    }

    public RankBean getRank() {
        return rank;
    }

    public static class SumAvgBean {
        /**
         * Scores and ranks are strings, so they are shown exactly as given; any number formatting
         * comes from the data.
         */
        private String sumScore;
        private String avgScore;

        public String getSumScore() {
            return sumScore;
        }

        public String getAvgScore() {
            return avgScore;
        }
    }

    public static class RankBean {
        private String classRank;
        private String gradeRank;

        public String getClassRank() {
            return classRank;
        }

        public String getGradeRank() {
            return gradeRank;
        }
    }
}
