/*
 * A vertical, centered tab item that inflates an icon-and-label layout into itself and switches
 * the icon drawable and label color between a default and a selected pair read from XML
 * attributes. The init block reads the attributes before inflating, because initView writes the
 * label text it has just read into the inflated view. setSelected and unReadView look up children
 * in that layout, so they work only after init has run.
 */
package com.ixtavan.ei.main.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixtavan.ei.R

class BottomItemView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {
    private var iconDefault: Drawable? = null
    private var iconSelected: Drawable? = null
    private var text: String? = ""
    private var textColorDefault = 0
    private var textColorSelected = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.BottomItemView)
        // indices into R.styleable.BottomItemView
        iconDefault = typedArray.getDrawable(0)
        iconSelected = typedArray.getDrawable(1)
        // A missing color falls back to 0, which is fully transparent. A missing drawable yields
        // null, which setSelected then shows as no icon.
        textColorDefault = typedArray.getColor(4, 0)
        textColorSelected = typedArray.getColor(5, 0)
        text = typedArray.getString(3)
        typedArray.recycle()
        orientation = VERTICAL
        gravity = Gravity.CENTER
        initView(context)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            findViewById<TextView>(R.id.label).setTextColor(textColorSelected)
            findViewById<ImageView>(R.id.icon).setImageDrawable(iconSelected)
            // Grows the icon from 80% to full size around its own center. It replays on every call
            // with true, even when the item was already selected, while the unselected branch
            // starts no animation.
            val scaleAnimation = ScaleAnimation(
                0.8f,
                1.0f,
                0.8f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            scaleAnimation.duration = 300
            scaleAnimation.interpolator = DecelerateInterpolator()
            scaleAnimation.repeatCount = 0
            scaleAnimation.fillAfter = false
            findViewById<ImageView>(R.id.icon).startAnimation(scaleAnimation)
        } else {
            findViewById<TextView>(R.id.label).setTextColor(textColorDefault)
            findViewById<ImageView>(R.id.icon).setImageDrawable(iconDefault)
        }
    }

    fun unReadView(): TextView = findViewById<TextView>(R.id.unReadMessage)

    private fun initView(context: Context) {
        inflate(context, R.layout.app_bottom_item_layout, this)
        val labelText = findViewById<TextView>(R.id.label)
        labelText.text = text
    }
}
