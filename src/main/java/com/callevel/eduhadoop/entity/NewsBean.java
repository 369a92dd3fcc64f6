package com.callevel.eduhadoop.entity;

import java.io.Serializable;

/**
 * A news item or class notice; passed whole to the details screen. name is the publisher.
 */
public class NewsBean implements Serializable {
    private int id;
    private String title;
    private String content;
    private String name;
    private String addTime;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
