package com.callevel.eduhadoop.entity;

/**
 * 修改单项信息后通过EventBus发出的结果
 */
public class EditInfoBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
