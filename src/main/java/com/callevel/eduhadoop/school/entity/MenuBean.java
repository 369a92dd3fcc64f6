package com.callevel.eduhadoop.school.entity;

/**
 * A menu the user may open (getAuthResource); menuId is the server id MenuData maps to a screen.
 */
public class MenuBean {
    /**
     * The screen is chosen by menuId; menuName is only a label.
     */
    private int menuId;
    private String menuName;

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }
}
