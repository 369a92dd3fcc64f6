package com.callevel.eduhadoop.entity;

/**
 * 结果页关闭时发出的事件，event_id 标明是哪种操作完成
 */
public class OkEvent {
    private int event_id;

    public OkEvent(int event_id) {
        this.event_id = event_id;
    }

    public int getEvent_id() {
        return event_id;
    }
}
