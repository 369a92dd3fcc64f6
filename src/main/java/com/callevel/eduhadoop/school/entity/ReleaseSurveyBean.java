/*
 * Builds the request body for publishing a survey: the survey-wide settings plus a list of
 * questions, each with its lettered answers. It has setters and no getters, so the object is
 * filled by the caller and read only by whatever serializes it into the request.
 */
package com.callevel.eduhadoop.school.entity;

import java.util.ArrayList;

/**
 * 发布问卷的请求体
 */
public class ReleaseSurveyBean {
    private SurveyInfoBean surveyInfo;
    private ArrayList<QuestionInfoBean> questionInfo;

    public void setSurveyInfo(SurveyInfoBean surveyInfo) {
        this.surveyInfo = surveyInfo;
    }

    public void setQuestionInfo(ArrayList<QuestionInfoBean> questionInfo) {
        this.questionInfo = questionInfo;
    }

    /**
     * Survey-wide settings. The begin and end dates are plain strings, so they are sent in
     * whatever format the caller puts in.
     */
    public static class SurveyInfoBean {
        private String title;
        private int type;//1单选 2多选
        /**
         * When both audiences are chosen, this becomes a comma-separated list such as "1,2"; a
         * single audience is just "1" or "2".
         */
        private String target;//1学校端 2家长端，可为"1,2"
        private String beginDate;
        private String endDate;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }
    }

    /**
     * One question together with its answer options, which are sent in list order.
     */
    public static class QuestionInfoBean {
        private String question;
        private ArrayList<AnswerInfoBean> answerInfo;

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setAnswerInfo(ArrayList<AnswerInfoBean> answerInfo) {
            this.answerInfo = answerInfo;
        }

        /**
         * One option: option holds the letter and answer holds the text, the same pair that
         * Issueoption keeps.
         */
        public static class AnswerInfoBean {
            private String option;
            private String answer;

            public void setOption(String option) {
                this.option = option;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }
        }
    }
}
