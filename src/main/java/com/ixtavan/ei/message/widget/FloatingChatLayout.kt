/*
 * A floating call badge that inflates its own layout into itself. It shows an icon for the call
 * type and a status line, either from a ChatStatus or from free text.
 */
package com.ixtavan.ei.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ixtavan.ei.message.R

class FloatingChatLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr){
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_floating_chat, this, true)
    }
    fun setChatType(chatType: ChatType){
        // Looks the view up on every call rather than caching it.
        findViewById<ImageView>(R.id.typeImage)
            .setImageResource(chatType.image)
    }
    /**
     * Maps each status to fixed Chinese text; setStatusText overwrites the same view with any
     * text.
     */
    fun setStatus(chatStatus: ChatStatus){
        findViewById<TextView>(R.id.statusText)
            .text = when(chatStatus){
            ChatStatus.CALLING -> "呼叫中"
            ChatStatus.WAITING -> "等待接听"
            ChatStatus.CHATTING -> "通话中"
        }
    }
    fun setStatusText(text: String){
        findViewById<TextView>(R.id.statusText)
            .text = text
    }
}
