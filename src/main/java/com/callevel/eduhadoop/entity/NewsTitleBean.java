package com.callevel.eduhadoop.entity;

public class NewsTitleBean {
    private String title;
    private boolean isselected;
    private int index;

    public NewsTitleBean(String title, boolean isselected, int index) {
        this.title = title;
        this.isselected = isselected;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIsselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }
}
