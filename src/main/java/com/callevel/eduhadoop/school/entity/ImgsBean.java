package com.callevel.eduhadoop.school.entity;

/**
 * A picture tile: path "ADD" is the add tile; type 0 a local file to upload, 1 a remote picture.
 */
public class ImgsBean {
    private String path;
    /**
     * Stays 0, a local file, until setType says otherwise.
     */
    private int type;

    public ImgsBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
