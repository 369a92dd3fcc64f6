/*
 * Holds three strings that getAuthDataByUid fills from an auth row: the data column goes into
 * allids, alongside homeids and moreids. Each field stays null until its setter is called.
 */
package com.callevel.eduhadoop.entity;

public class MenuControlBean {
    private String allids;

    private String homeids;

    private String moreids;

    public String getAllids() {
        return allids;
    }

    public void setAllids(String allids) {
        this.allids = allids;
    }

    public String getHomeids() {
        return homeids;
    }

    public void setHomeids(String homeids) {
        this.homeids = homeids;
    }

    public String getMoreids() {
        return moreids;
    }

    public void setMoreids(String moreids) {
        this.moreids = moreids;
    }
}
