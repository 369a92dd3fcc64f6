package com.callevel.eduhadoop.school.entity;

/**
 * One card payment. payAmt is in cents; details is the JSON array of the bought items
 * ({item, amount, money}) shown on the details screen.
 */
public class ConsumeBean {
    private String shopName;
    private String payTime;
    /**
     * Cents: 1250 means 12.50, so divide by 100 before showing it.
     */
    private int payAmt;
    private String details;

    public String getShopName() {
        return shopName;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getPayAmt() {
        return payAmt;
    }

    public String getDetails() {
        return details;
    }
}
