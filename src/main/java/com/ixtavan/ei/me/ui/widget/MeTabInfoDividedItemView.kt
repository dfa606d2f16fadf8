/*
 * Builds a vertical, centered row with an icon from XML attributes. The constructor reads an icon
 * drawable, a title, a value text and a version flag from the MeTabInfoDividedItem styleable and
 * recycles the array. It then inflates me_info_divider_item into itself and pushes those values
 * into the child views. Nothing changes the content after construction.
 */
package com.ixtavan.ei.me.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.ixtavan.ei.me.R
import kotlinx.android.synthetic.main.me_info_divider_item.view.*

class MeTabInfoDividedItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    private var title: String? = ""
    // This stays null when the attribute is absent, and setImageDrawable(null) leaves the icon
    // view empty.
    private var icon: Drawable? = null
    private var value: String? = null

    private var version: Boolean = false


    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.MeTabInfoDividedItem)
        icon = typeArray.getDrawable(R.styleable.MeTabInfoDividedItem_icon)
        title = typeArray.getString(R.styleable.MeTabInfoDividedItem_title)
        value = typeArray.getString(R.styleable.MeTabInfoDividedItem_value)
        version = typeArray.getBoolean(R.styleable.MeTabInfoDividedItem_version, false)
        typeArray.recycle()
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The call follows the reads, because initView depends on the fields already holding the
        // attribute values.
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.me_info_divider_item, this)
        item_icon.setImageDrawable(icon)
        item_title.text = title
        // The version flag defaults to false, so item_new_version is GONE and frees its space
        // unless the attribute is set to true.
        if (version){
            item_new_version.visibility = View.VISIBLE
        }else{
            item_new_version.visibility = View.GONE
        }
        item_right_value.text = value
    }

}
