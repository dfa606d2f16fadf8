package com.ixtavan.ei.common.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.ixtavan.ei.common.R

/** The app's dialogs: loading prompts, alerts, confirmations and bottom action lists. */
object DialogUtils {

    /** A small centred prompt (icon and optional message), not yet shown. */
    @JvmStatic
    @JvmOverloads
    fun createPromptDialog(
        context: Context,
        msg: String?,
        cancelable: Boolean,
        iconImage: Int = R.drawable.library_toast_loading
    ): PromptDialog = PromptDialog(context, msg, iconImage, cancelable)

    /** An alert with one button; the listener (if any) runs when it is tapped. */
    @JvmStatic
    @JvmOverloads
    fun showAlertDialog(
        context: Context,
        listener: View.OnClickListener?,
        title: String?,
        cancelable: Boolean,
        okText: String? = null
    ): AlertDialog? {
        if (context is Activity && context.isFinishing) return null
        return AlertDialog.Builder(context)
            .setMessage(title)
            .setCancelable(cancelable)
            .setPositiveButton(okText ?: context.getString(R.string.common_ok)) { d, _ ->
                d.dismiss()
                listener?.onClick(null)
            }
            .show()
    }

    /** The alert of showAlertDialog, not yet shown (the caller shows it, and again later). */
    @JvmStatic
    fun createAlertDialog(
        context: Context,
        listener: View.OnClickListener?,
        title: String?,
        cancelable: Boolean,
        okText: String?
    ): AlertDialog = AlertDialog.Builder(context)
        .setMessage(title)
        .setCancelable(cancelable)
        .setPositiveButton(okText ?: context.getString(R.string.common_ok)) { d, _ ->
            d.dismiss()
            listener?.onClick(null)
        }
        .create()

    /** An alert with a title, a message and one button. */
    @JvmStatic
    fun showIconAlertDialog(
        context: Context,
        listener: View.OnClickListener?,
        title: String?,
        msg: String?,
        cancelable: Boolean,
        okText: String?
    ): AlertDialog? {
        if (context is Activity && context.isFinishing) return null
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(cancelable)
            .setPositiveButton(okText ?: context.getString(R.string.common_ok)) { d, _ ->
                d.dismiss()
                listener?.onClick(null)
            }
            .show()
    }

    /** A confirmation with OK and cancel buttons. */
    @JvmStatic
    @JvmOverloads
    fun showSubmitDialog(
        context: Context,
        title: String?,
        msg: String?,
        okText: String?,
        noText: String?,
        okListener: View.OnClickListener?,
        noListener: View.OnClickListener? = null
    ): AlertDialog? {
        if (context is Activity && context.isFinishing) return null
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(okText ?: context.getString(R.string.common_ok)) { d, _ ->
                d.dismiss()
                okListener?.onClick(null)
            }
            .setNegativeButton(noText ?: context.getString(R.string.cancel)) { d, _ ->
                d.dismiss()
                noListener?.onClick(null)
            }
            .show()
    }

    @JvmStatic
    fun showSubmitDialog(
        context: Context,
        title: String?,
        msg: String?,
        okListener: View.OnClickListener?,
        noListener: View.OnClickListener?
    ): AlertDialog? = showSubmitDialog(context, title, msg, null, null, okListener, noListener)

    /** A list of actions from the bottom, in the map's order, plus cancel. */
    @JvmStatic
    fun showCommonBottomDialog(context: Context, actions: Map<String, View.OnClickListener>): AlertDialog? {
        if (context is Activity && context.isFinishing) return null
        val names = actions.keys.toTypedArray()
        return AlertDialog.Builder(context)
            .setItems(names) { d, which ->
                d.dismiss()
                actions[names[which]]?.onClick(null)
            }
            .setNegativeButton(context.getString(R.string.cancel)) { d, _ -> d.dismiss() }
            .show()
    }
}
