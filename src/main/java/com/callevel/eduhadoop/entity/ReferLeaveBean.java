package com.callevel.eduhadoop.entity;

/**
 * Event asking the leave lists to reload; see MyleaveActivity.refData for the types.
 */
public class ReferLeaveBean {
    private int type;

    public ReferLeaveBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
