package com.callevel.eduhadoop.entity;

/**
 * 选中部门的id（EventBus）
 */
public class IdBean {
    private String id;

    public IdBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
