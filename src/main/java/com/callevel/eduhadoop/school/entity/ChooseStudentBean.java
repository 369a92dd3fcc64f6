/*
 * Holds a list of StudentBean entries in its data field, with a getter and setter.
 */
package com.callevel.eduhadoop.school.entity;

import java.util.ArrayList;

public class ChooseStudentBean {
    private ArrayList<StudentBean> data;

    public ArrayList<StudentBean> getData() {
        return data;
    }

    public void setData(ArrayList<StudentBean> data) {
        this.data = data;
    }
}
