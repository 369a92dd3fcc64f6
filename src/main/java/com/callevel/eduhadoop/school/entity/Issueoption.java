/*
 * Holds one option of a survey question being published. The text is fixed by the constructor and
 * the letter is set afterwards.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * 发布问卷时一道题的一个选项
 */
public class Issueoption {
    /**
     * Stays null until setOption is called, since the constructor takes only the text.
     */
    private String option;//选项字母
    private String answer;//选项内容

    public Issueoption(String answer) {
        this.answer = answer;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
