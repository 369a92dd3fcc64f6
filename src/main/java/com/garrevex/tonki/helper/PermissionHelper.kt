package com.garrevex.tonki.helper

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils

/**
 *
 *@Desc 权限申请辅助类
 *
 */
object PermissionHelper {
    /**
     * 申请相机和存储权限
     *
     * @param reason   用户拒绝过一次后，再次申请前显示的原因
     * @param listener 申请结果
     */
    fun requestCamera(reason: String, listener: OnPermissionCallbackListener) {
        PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE)
                .rationale { _, shouldRequest -> DialogHelper.showRationaleDialog(shouldRequest, reason) }
                .callback(object : PermissionUtils.FullCallback {
                    // The granted list is not forwarded; the listener only hears that the request
                    // succeeded.
                    override fun onGranted(granted: MutableList<String>) {
                        listener.onPermissionGranted()
                    }

                    // utilcode passes the permanently denied list first; the listener gets the
                    // denied list first.
                    override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                        listener.onPermissionDenied(denied, deniedForever)
                    }
                })
                .request()
    }

    interface OnPermissionCallbackListener {
        fun onPermissionGranted()

        /**
         * @param deniedPermissions        被拒绝的权限
         * @param deniedForeverPermissions 其中被永久拒绝（不再询问）的权限
         */
        fun onPermissionDenied(deniedPermissions: List<String>, deniedForeverPermissions: List<String>)
    }
}
