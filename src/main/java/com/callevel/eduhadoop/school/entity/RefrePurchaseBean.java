package com.callevel.eduhadoop.school.entity;

/**
 * Event asking the purchase tabs to reload; see PurchaseActivity.addOk for the types.
 */
public class RefrePurchaseBean {
    private int type;

    /**
     * The meaning of each type is set by PurchaseActivity.addOk.
     */
    public RefrePurchaseBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
