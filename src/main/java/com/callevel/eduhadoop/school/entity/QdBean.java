/*
 * Models a survey together with its results: the title, whether it is single or multiple choice,
 * the respondent count, and the questions, each with lettered answers and how many people picked
 * them. The nested answer status is local state, so the same objects serve both for showing
 * results and for recording the user's choices.
 */
package com.callevel.eduhadoop.school.entity;

import java.util.ArrayList;

/**
 * 问卷：题目、类型（1单选 2多选）、填写人数及各题的选项
 */
public class QdBean {
    private String title;
    private int type;
    private int peopleNum;
    private ArrayList<QuesListBean> quesList;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public ArrayList<QuesListBean> getQuesList() {
        return quesList;
    }

    /**
     * One question; its answers keep the order of the list they were parsed from.
     */
    public static class QuesListBean {
        private String id;
        private String question;
        private ArrayList<AnswerListBean> answerList;

        public String getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public ArrayList<AnswerListBean> getAnswerList() {
            return answerList;
        }

        /**
         * One lettered answer together with its pick count.
         */
        public static class AnswerListBean {
            private String option;//A、B、C...
            private String answer;
            private int peopleNum;//选择该项的人数
            /**
             * It is not part of the results: it is 0 after parsing and only setStatus changes it,
             * so a freshly loaded survey has nothing chosen.
             */
            private int status;//0 未选 1 已选（答题时本地使用）

            public String getOption() {
                return option;
            }

            public String getAnswer() {
                return answer;
            }

            public int getPeopleNum() {
                return peopleNum;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
