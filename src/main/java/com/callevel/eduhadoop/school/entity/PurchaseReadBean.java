package com.callevel.eduhadoop.school.entity;

/**
 * Event: the purchase request with this id has been read.
 */
public class PurchaseReadBean {
    /**
     * Same int type as PurchaseBean.id, so the two compare directly.
     */
    private int id;

    public PurchaseReadBean(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
