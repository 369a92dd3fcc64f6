/*
 * Holds the signed-in user's card number, holder name, status and balance. Only the balance has a
 * setter; the other fields keep their loaded values.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * The signed-in user's campus card; cardStatus 0 normal, 1 lost, 2 closed; balanceAmt in cents.
 */
public class CardInfoBean {
    private String cardId;
    private String name;
    private int cardStatus;
    private int balanceAmt;

    public String getCardId() {
        return cardId;
    }

    public String getName() {
        return name;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public int getBalanceAmt() {
        return balanceAmt;
    }

    public void setBalanceAmt(int balanceAmt) {
        // Takes cents, matching the getter; 1250 means 12.50.
        this.balanceAmt = balanceAmt;
    }

    /**
     * Prints the balance as raw cents, so 1250 appears as 1250 and not as 12.50.
     */
    @Override
    public String toString() {
        return "CardInfoBean{cardId='" + cardId + "', name='" + name + "', cardStatus=" + cardStatus
                + ", balanceAmt=" + balanceAmt + "}";
    }
}
