/*
 * Shows a centered, untitled 136×136 dp dialog with an icon and an optional message, inflated from
 * common_prompt_dialog. The constructor sets up the views and the window. setIcon and setMsg
 * change the content afterwards, and message visibility changes are reported to VdsAgent.
 */
package com.ixtavan.ei.common.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.ixtavan.ei.common.R
import com.ixtavan.ei.library.utils.dp2px
import com.growingio.android.sdk.autoburry.VdsAgent

public class PromptDialog: Dialog {

    private val inflater: LayoutInflater
    private val dialogView: View
    private val dialogTvMsg: TextView
    private val dialogImgIcon: ImageView

    private var msg: String? = null
    private var iconImage: Int

    /**
     * Starts from android.R.style.Theme, then resizes the window and sets its background. Touching
     * outside never cancels the dialog, while cancelable governs back-key cancelling.
     */
    constructor(context: Context, msg: String?, iconImage: Int, cancelable: Boolean = true) : super(context, android.R.style.Theme) {
        this.msg = msg
        this.iconImage = iconImage

        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialogView = inflater.inflate(R.layout.common_prompt_dialog, null);
        dialogTvMsg = dialogView.findViewById(R.id.tv_msg)
        dialogImgIcon = dialogView.findViewById<ImageView>(R.id.iv_image);

        // A null or empty message hides the text view and reports the change to VdsAgent. setMsg
        // makes the view visible again.
        if (this.msg.isNullOrEmpty()) {
            dialogTvMsg.visibility = View.GONE
            VdsAgent.onSetViewVisibility(dialogTvMsg, View.GONE)
        }
        dialogTvMsg.text = this.msg
        dialogImgIcon.setImageResource(this.iconImage)

        // requestWindowFeature must be called before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setLayout(dp2px(136F), dp2px(136F))
        window?.setBackgroundDrawableResource(R.drawable.common_bg_prompt_dialog)
        window?.setGravity(Gravity.CENTER)

        setCanceledOnTouchOutside(false)
        setContentView(dialogView)
        setCancelable(cancelable)
    }

    /**
     * If the window gains focus while its decor view still has a zero width or height, this
     * requests a fresh layout pass so the dialog gets its real size.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val window = window
        if (hasFocus && window != null) {
            val decorView = window.decorView
            if (decorView.height == 0 || decorView.width == 0) {
                decorView.requestLayout()
            }
        }
    }

    public fun setIcon(iconRes: Int) {
        dialogImgIcon.setImageResource(iconRes)
    }

    /**
     * Unlike the constructor, this always shows the message view, even for empty text.
     */
    public fun setMsg(text: String) {
        dialogTvMsg.text = text
        dialogTvMsg.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(dialogTvMsg, View.VISIBLE)
    }
}
