package com.garrevex.tonki

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 *
 *@Desc 库入口：在 Application.onCreate 中调用 Tonki.init(this)
 *
 */
class Tonki {
    companion object {
        /**
         * The application the library was started with; set once by init.
         */
        lateinit var app: Application
            /**
             * Only init assigns it; reading it before init throws.
             */
            private set

        /**
         * Call once in Application.onCreate, before any helper that relies on utilcode.
         */
        fun init(application: Application) {
            app = application
            // utilcode's helpers (ToastUtils, PermissionUtils, ActivityUtils, ...) need the application.
            Utils.init(application)
        }
    }
}
