/*
 * Shows a centered toast built from a custom layout with a message and an icon, and reuses one
 * Toast object for as long as its weak reference still holds it.
 */
package com.ixtavan.ei.library.widget

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.ei.library.R
import com.ixtavan.ei.library.config.AppConfig
import java.lang.ref.WeakReference

object CustomResultToast {

    private var weakReference: WeakReference<Toast>? = null

    fun show(message: String?, imageRes: Int) {
        show(message, imageRes, Toast.LENGTH_SHORT)
    }

    fun show(message: String?, imageRes: Int, duration: Int) {
        // A new Toast is created, and set to the center, only when there is no reference yet or
        // the old Toast has been garbage collected.
        val toast = weakReference?.get() ?: Toast(AppConfig.application).also {
            weakReference = WeakReference(it)
            it.setGravity(Gravity.CENTER, 0, 0)
        }
        // The layout is inflated again on every call, so no text or image is carried over from an
        // earlier call.
        toast.view = View.inflate(AppConfig.application, R.layout.toast_result_custom, null)
        toast.duration = duration
        val tvPrompt: TextView? = toast.view?.findViewById(R.id.tv_prompt)
        val ivImage: ImageView? = toast.view?.findViewById(R.id.iv_image)
        tvPrompt?.setText(message)
        ivImage?.setImageResource(imageRes)
        toast.show()
    }
}
