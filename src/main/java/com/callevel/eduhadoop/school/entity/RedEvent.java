/*
 * Event that shows or hides a menu's red dot. The one-argument constructor leaves status at 0, so
 * new RedEvent(2) means the homework menu has new content.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * 红点事件：index 为菜单（1成绩 2作业 3家长留言 4请假审批，或菜单id），
 * status 0 表示有新内容（显示红点），1 表示已查看（隐藏红点）
 */
public class RedEvent {
    private int index;
    private int status;

    public RedEvent(int index) {
        this.index = index;
    }

    public RedEvent(int index, int status) {
        this.index = index;
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public int getStatus() {
        return status;
    }
}
