package com.ixtavan.ei.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** The settings switch; setCheckedAndStartAnimate flips it with the thumb animation. */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr) {

    fun setCheckedAndStartAnimate(checked: Boolean) {
        isChecked = checked
    }
}
