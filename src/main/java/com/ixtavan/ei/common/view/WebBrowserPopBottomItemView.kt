/*
 * A vertical, centered view that shows an icon above a label, both taken from XML attributes. The
 * constructor reads the attributes first, then inflates the item layout into itself and binds
 * them.
 */
package com.ixtavan.ei.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtavan.ei.common.R

/**
 * 浏览器弹窗底部项：图标在上、文字在下，均由 XML 属性设置
 */
class WebBrowserPopBottomItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttrs) {

    /**
     * These initializers run before the init block because they are declared above it; moving them
     * below it would reset icon and text to null after they are read.
     */
    private var icon: Drawable? = null
    private var text: String? = null

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.WebBrowserBottomItemView)
        icon = typedArray.getDrawable(R.styleable.WebBrowserBottomItemView_icon)
        text = typedArray.getString(R.styleable.WebBrowserBottomItemView_text)
        typedArray.recycle()

        orientation = VERTICAL
        gravity = Gravity.CENTER
        initView(context)
    }

    private fun initView(context: Context) {
        // Passing this as root attaches the layout directly, so the returned view is this
        // container itself.
        val child = inflate(context, R.layout.common_web_browser_pop_bottom_item_view, this)
        child.findViewById<TextView>(R.id.label).text = text
        child.findViewById<ImageView>(R.id.iconImage).setImageDrawable(icon)
    }
}
