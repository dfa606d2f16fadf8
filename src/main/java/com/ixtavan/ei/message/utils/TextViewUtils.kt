package com.ixtavan.ei.message.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * Links in message texts: web links open in the app's web container; a system account's texts
 * keep their links as sent and are not linkified again.
 */
object TextViewUtils {

    /** Whether the message comes from a system account. */
    @JvmStatic
    fun isSystemNumberText(message: IMMessage?): Boolean {
        val from = message?.fromAccount ?: return false
        val info = NimUIKit.getUserInfoProvider().getUserInfo(from) as? SessionListBean
        return info?.isSystemNum == true
    }

    /** Makes the links in the text clickable (opening in the app), linkifying web links first unless [isSystemNumber]. */
    @JvmStatic
    fun setLinkClick(textView: TextView, isSystemNumber: Boolean) {
        if (!isSystemNumber) {
            Linkify.addLinks(textView, Linkify.WEB_URLS)
        }
        textView.text = toCustomUrlSpan(textView.text)
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Replaces each URLSpan of the text by one that opens the link in the app's web container. */
    @JvmStatic
    fun toCustomUrlSpan(text: CharSequence?): CharSequence {
        if (text == null) return ""
        val builder = SpannableStringBuilder(text)
        for (span in builder.getSpans(0, builder.length, URLSpan::class.java)) {
            val start = builder.getSpanStart(span)
            val end = builder.getSpanEnd(span)
            builder.removeSpan(span)
            builder.setSpan(CustomUrlSpan(span.url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    class CustomUrlSpan(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/common/jockey_webview")
                .withString("url", url)
                .navigation(widget.context)
        }
    }
}
