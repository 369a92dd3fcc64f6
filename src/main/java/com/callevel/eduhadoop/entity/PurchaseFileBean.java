package com.callevel.eduhadoop.entity;

/**
 * One purchase attachment: downFlag 1 when saved locally (url is then the local path).
 */
public class PurchaseFileBean {
    private String url;
    private String name;
    private int downFlag;
    private boolean down;
    private int progress;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDownFlag() {
        return downFlag;
    }

    public void setDownFlag(int downFlag) {
        this.downFlag = downFlag;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
