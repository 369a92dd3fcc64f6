/*
 * Holds a message row that is shared by the category list and the per-category list. An empty
 * instance is also posted as the event that messages changed; every field is read-only.
 */
package com.callevel.eduhadoop.school.entity;

/**
 * 消息：消息分类列表（type、count、content为最新一条）和某类消息的列表项共用；
 * 空对象也作为"消息有变化"的EventBus事件
 */
public class MsgBean {
    private String type;
    private int count;//未读数量
    private String title;
    private String content;
    private String addTime;

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }
}
