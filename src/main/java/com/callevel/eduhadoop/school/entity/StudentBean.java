package com.callevel.eduhadoop.school.entity;

import java.io.Serializable;

/**
 * A student row. select is local screen state: 1 while the student is chosen on the pick screen,
 * 0 otherwise; it travels with the bean when the chosen list is passed between screens.
 */
public class StudentBean implements Serializable {
    private int id;
    private String name;
    private String header;
    private String studentNo;
    private int select;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public int getSelect() {
        return select;
    }

    /**
     * 1 marks chosen and 0 not; nothing here stops other values.
     */
    public void setSelect(int select) {
        this.select = select;
    }
}
