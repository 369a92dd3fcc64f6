package com.callevel.eduhadoop.entity;

/**
 * Posted after a successful recharge; total is the new card balance in yuan.
 */
public class RechargeBean {
    private float total;

    public RechargeBean(float total) {
        this.total = total;
    }

    public float getTotal() {
        return total;
    }
}
