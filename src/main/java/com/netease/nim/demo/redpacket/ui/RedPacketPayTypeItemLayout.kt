/*
 * A pay-type row that reads its icon, title, subtitle and checked state from XML attributes,
 * inflates its own row layout into itself and copies those values into the child views. setEnabled
 * also recolours the two text views, greying them when the row is disabled.
 */
package com.netease.nim.demo.redpacket.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.ixtavan.ei.message.R

class RedPacketPayTypeItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var icon: Drawable?
    private var title: String?
    private var subTitle: String?
    private var checked: Boolean

    /**
     * All four attributes are read before inflating, and the TypedArray is recycled straight
     * after; the checked state defaults to false when the attribute is absent.
     */
    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RedPacketPayTypeItemLayout)
        icon = typedArray.getDrawable(R.styleable.RedPacketPayTypeItemLayout_item_icon)
        title = typedArray.getString(R.styleable.RedPacketPayTypeItemLayout_item_title)
        subTitle = typedArray.getString(R.styleable.RedPacketPayTypeItemLayout_item_subtitle)
        checked = typedArray.getBoolean(R.styleable.RedPacketPayTypeItemLayout_item_checked, false)
        typedArray.recycle()

        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.message_redpacket_pay_type_item, this)
        // The drawable is set as the ImageView background, not its image source. Each value is
        // skipped when its attribute was not given, which leaves whatever the inflated layout
        // shows.
        icon?.let {
            findViewById<ImageView>(R.id.item_icon)?.background = icon
        }
        title?.let {
            findViewById<TextView>(R.id.item_title)?.text = it
        }
        subTitle?.let {
            findViewById<TextView>(R.id.item_subtitle)?.text = it
        }
        // The checked state is applied only here, at construction; nothing in this class updates
        // the check box later.
        findViewById<AppCompatCheckBox>(R.id.item_check_box)?.isChecked = checked
    }

    /**
     * Only the text colours change here. super.setEnabled applies to this layout alone, so the
     * child views keep their own enabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            findViewById<TextView>(R.id.item_title)
                ?.setTextColor(context.resources.getColor(R.color.color_202237))
            findViewById<TextView>(R.id.item_subtitle)
                ?.setTextColor(context.resources.getColor(R.color.color_9899A8))
        } else {
            findViewById<TextView>(R.id.item_title)
                ?.setTextColor(context.resources.getColor(R.color.color_CBCCD3))
            findViewById<TextView>(R.id.item_subtitle)
                ?.setTextColor(context.resources.getColor(R.color.color_CBCCD3))
        }
    }
}
