package com.callevel.eduhadoop.entity;

/**
 * 微信支付页面返回的结果（EventBus），status "1" 为支付成功
 */
public class WxPayBean {
    private String status;

    public WxPayBean(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
