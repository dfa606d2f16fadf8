package com.ixtavan.ei.message.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.netease.nim.uikit.business.session.emoji.EmojiManager
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentDataManager

/**
 * A quick-comment row under a message: the emoji of the reply type, then the names of those who
 * replied with it. A tap on the emoji toggles the reply; long lists are cut to [getMaxLines] until
 * opened ([isClosedMode] false).
 */
class EmojiReplayCommentTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var iconClickListener: View.OnClickListener? = null

    /** Whether the names are cut to the maximum lines. */
    var isClosedMode: Boolean = true

    fun serIconClickListener(listener: View.OnClickListener) {
        iconClickListener = listener
    }

    fun setText(names: List<String>, replyType: Long) {
        val builder = SpannableStringBuilder()
        val entry = QuickCommentDataManager.getInstance().getEmojiListById(replyType.toString())
        val drawable = entry?.let { EmojiManager.getDrawable(context, it.tag) }
        if (drawable != null) {
            val size = (textSize * 1.3f).toInt()
            drawable.setBounds(0, 0, size, size)
            builder.append("\uFFFC")
            builder.setSpan(ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            builder.append(entry?.tag ?: replyType.toString())
        }
        val iconEnd = builder.length
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                iconClickListener?.onClick(widget)
            }
        }, 0, iconEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(" ")
        builder.append(names.joinToString(", "))
        movementMethod = LinkMovementMethod.getInstance()
        text = builder
    }
}
