package com.callevel.eduhadoop.entity;

/**
 * A home banner: picture url, title and the link it opens.
 */
public class BannerBean {
    private String picture;
    private String title;
    private String linkUrl;

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
