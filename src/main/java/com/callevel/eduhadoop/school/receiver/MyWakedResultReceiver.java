/*
 * Receives JPush wake-up results through the library's base receiver, adding no behavior.
 */
package com.callevel.eduhadoop.school.receiver;

import cn.jpush.android.service.WakedResultReceiver;

/**
 * JPush拉活结果接收器
 */
public class MyWakedResultReceiver extends WakedResultReceiver {
    public MyWakedResultReceiver() {
        super();
    }
}
