/*
 * Builds a vertical, centered row from XML attributes. The constructor reads a title, a value text
 * and an arrow flag from the MeInfoDividedItem styleable, then inflates me_info_divider_item2 into
 * itself and copies those values into the child views. The content is set only once, at
 * construction.
 */
package com.ixtavan.ei.me.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.ixtavan.ei.me.R
import kotlinx.android.synthetic.main.me_info_divider_item2.view.*

class MeInfoDividedItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    private var title: String? = ""
    private var value: String? = null

    private var arrow: Boolean = false


    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.MeInfoDividedItem)
        title = typeArray.getString(R.styleable.MeInfoDividedItem_name)
        value = typeArray.getString(R.styleable.MeInfoDividedItem_info)
        arrow = typeArray.getBoolean(R.styleable.MeInfoDividedItem_arrow, false)
        // The attributes are already copied into fields, so the TypedArray can be recycled before
        // initView runs.
        typeArray.recycle()
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // This must run after the fields are filled, because initView copies them into the
        // inflated children.
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.me_info_divider_item2, this)
        item_title.text = title
        item_right_value.text = value
        // The arrow flag defaults to false when the attribute is absent. The arrow then stays GONE
        // and takes no space in the layout.
        if (arrow) {
            item_right_arrow.visibility = View.VISIBLE
        } else {
            item_right_arrow.visibility = View.GONE
        }
        item_right_value.text = value
    }

}
