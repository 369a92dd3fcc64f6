package com.callevel.eduhadoop.entity;

/**
 * Event: unread count for one bottom-bar tab; index is the tab position. MineFragment sends -1
 * when a newer version exists.
 */
public class MsgCountBean {
    private int count;
    private int index;

    public MsgCountBean(int count, int index) {
        this.count = count;
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }
}
