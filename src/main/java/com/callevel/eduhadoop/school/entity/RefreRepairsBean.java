package com.callevel.eduhadoop.school.entity;

/**
 * Event asking the repair tabs to reload: 1 after a repair is confirmed, 2 after a new one is reported.
 */
public class RefreRepairsBean {
    private int type;

    /**
     * Only 1 and 2 are described; other values have no set meaning.
     */
    public RefreRepairsBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
