/*
 * Puts text on the system clipboard as a plain-text clip with no label; null is copied as empty
 * text.
 */
package com.ixtavan.ei.library.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {
    @JvmStatic
    fun clipboardCopyText(context: Context, text: CharSequence?) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }
}
