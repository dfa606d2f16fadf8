/*
 * Base FrameLayout for video-meeting views. When its context is a ComponentActivity, it observes
 * that activity's lifecycle and forwards create, resume, pause and destroy to empty open methods
 * that subclasses override. It also offers camera and microphone permission helpers. The
 * check-only forms just report whether the permission is granted. The check-and-request forms
 * start a system request with a fixed request code and return false, and showSystemSettingDialog
 * chooses its notice by that code.
 */
package com.zenberix.live.videomeeting.base

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.afollestad.materialdialogs.MaterialDialog
import com.zenberix.video_meeting.R

open class BaseVideoMeetingView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), LifecycleObserver {

    /**
     * Request codes handed to requestPermissions; the result reaches the activity with the same
     * code. showSystemSettingDialog compares only against codePermissionCamera.
     */
    protected val codePermissionCamera = 1

    protected val codePermissionMic = 3

    protected val codePremissionCameraMic = 4

    init {
        // Other contexts get no observer, so the four lifecycle methods below are never invoked
        // for them.
        if (context is ComponentActivity) {
            context.lifecycle.addObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
    }

    fun checkAndRequestCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        // Precondition: the view's context must be an Activity, or this cast throws.
        ActivityCompat.requestPermissions(this.context as Activity, arrayOf(Manifest.permission.CAMERA), codePermissionCamera)

        // False means the request was only started; the answer arrives later in the activity's
        // permission result, tagged with codePermissionCamera.
        return false
    }

    fun checkAndRequestMicPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        ActivityCompat.requestPermissions(this.context as Activity, arrayOf(Manifest.permission.RECORD_AUDIO), codePermissionMic)

        return false
    }

    /**
     * Unlike checkAndRequestCameraPermission, this never prompts the user.
     */
    fun checkCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED


    fun checkMicPermission(): Boolean =
        ContextCompat.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    /** 提示缺少相机或麦克风权限的弹窗 */
    protected fun showSystemSettingDialog(requestCode: Int) {
        MaterialDialog.Builder(context)
            .title(context.getString(R.string.live_sweet_hint))
            .content(
                context.getString(
                    if (requestCode == codePermissionCamera) {
                        R.string.live_no_camera_permission
                    } else {
                        R.string.live_no_mic_permission
                    }
                )
            )
            .positiveText(context.getString(R.string.live_quiz_dialog_confirm))
            .positiveColor(ContextCompat.getColor(context, R.color.live_blue))
            .onPositive { dialog, _ ->
                dialog.dismiss()
            }
            .cancelable(true)
            .build()
            .show()
    }

}
