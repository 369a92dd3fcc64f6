package com.callevel.eduhadoop.entity;

/**
 * 快捷菜单项
 */
public class ShortcutMenuBean {
    private int id;//菜单id
    private String name;
    private int resId;//图标
    private int type;//1 首页菜单
    private int flag;//1 显示红点
    private int num;//未读数量

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
