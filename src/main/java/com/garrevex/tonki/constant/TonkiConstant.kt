/*
 * Holds shared constants: a log tag and a notification-settings request code, writable only
 * inside.
 */
package com.garrevex.tonki.constant

class TonkiConstant {
    companion object Constant {
        var TAG = "TONKI"
            private set

        /**
         * 申请通知权限 Code
         */
        var REQUEST_SETTING_NOTIFICATION = 1000
            private set
    }
}
