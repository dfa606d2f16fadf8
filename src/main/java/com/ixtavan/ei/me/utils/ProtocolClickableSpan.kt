/*
 * A text span that opens the given URL and title in WebBrowserActivity when tapped, and is drawn
 * without an underline.
 */
package com.ixtavan.ei.me.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.ixtavan.ei.common.webbrowser.WebBrowserActivity

class ProtocolClickableSpan(private val linkUrl: String = "",private val linkTitle: String =""):ClickableSpan(){
    override fun onClick(widget: View) {
        // The widget's own context is used to start the browser activity.
        widget.context.startActivity(
            WebBrowserActivity.getIntent(widget.context, false, linkUrl, linkTitle)
        )
    }

    override fun updateDrawState(ds: TextPaint) {
        // The superclass is not called here, so the default link color and underline from
        // ClickableSpan are not applied. The text keeps its normal paint apart from this setting.
        ds.isUnderlineText = false
    }
}
