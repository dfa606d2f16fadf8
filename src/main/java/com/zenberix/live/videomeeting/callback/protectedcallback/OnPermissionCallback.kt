package com.zenberix.live.videomeeting.callback.protectedcallback

/**
 * The checkAndRequest variants may start a request. The check-only ones just report.
 */
interface OnPermissionCallback {
    //检查 有无Camera权限，有直接开启 无则请求
    fun checkAndRequestCameraPermission(): Boolean
    //检查 有无Mic权限，有直接开启 无则请求
    fun checkAndRequestMicPermission(): Boolean
    //单独检查Camera权限
    fun checkCameraPermission(): Boolean
    //单独检查Mic权限
    fun checkMicPermission(): Boolean
}
