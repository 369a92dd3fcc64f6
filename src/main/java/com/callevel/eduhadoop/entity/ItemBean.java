package com.callevel.eduhadoop.entity;

/**
 * A label/value row; canDo shows the arrow, resId 0 means no icon.
 */
public class ItemBean {
    private int id;
    private int resId;
    private String name;
    private String desc;
    private boolean canDo;
    private boolean showRedFlag;

    public void setId(int id) {
        this.id = id;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isCanDo() {
        return canDo;
    }

    public void setCanDo(boolean canDo) {
        this.canDo = canDo;
    }

    public boolean isShowRedFlag() {
        return showRedFlag;
    }

    public void setShowRedFlag(boolean showRedFlag) {
        this.showRedFlag = showRedFlag;
    }
}
