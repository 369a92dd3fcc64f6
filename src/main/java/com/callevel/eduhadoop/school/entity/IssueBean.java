/*
 * Models one published question: its text, an int type code, and a list of Issueoption answers. It
 * also has a slot for an IssueoptionAdapter, which a view can keep with the question. toString
 * builds a JSON object by hand from title, type and options, so printing or concatenating the bean
 * yields JSON text.
 */
package com.callevel.eduhadoop.school.entity;

import androidx.annotation.NonNull;

import com.callevel.eduhadoop.school.adapter.IssueoptionAdapter;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * 发布题目
 */

public class IssueBean {

    private String title;//题目内容
    private int type; //0单选 1多选
    private ArrayList<Issueoption> options;
    /**
     * The constructor does not set this, so it stays null until setAdapter is called, and toString
     * leaves it out.
     */
    private IssueoptionAdapter adapter;

    /**
     * Keeps the given options list itself, so later changes to that list show up here.
     */
    public IssueBean(String title, int type, ArrayList<Issueoption> options) {
        this.title = title;
        this.type = type;
        this.options = options;
    }


    public IssueoptionAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(IssueoptionAdapter adapter) {
        this.adapter = adapter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Issueoption> getOptions() {
        return options;
    }
    public void setOptions(ArrayList<Issueoption> options) {
        this.options = options;
    }



    /**
     * type is appended as a bare number. For example, title A, type 1 and an empty option list
     * give {"title" : "A", "type" : 1, "options":[]}, with a newline before each of the last two
     * keys.
     */
    @NonNull
    @Override
    public String toString() {
        // The title and options are written through Gson, which quotes and escapes them.
        return "{" +
                "\"title\" : " + Utils.getGson().toJson(title) +
                ",\n\"type\" : " + type +
                ",\n\"options\":" + Utils.getGson().toJson(options) +
                "}";
    }

}
