/*
 * Sets the view's alpha from its enabled and pressed states each time its drawable state changes.
 */
package com.ixtavan.ei.library.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view that dims while disabled or pressed. */
class SelectorTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Disabled wins over pressed, so a disabled view stays at 0.4 even while pressed.
        alpha = if (!isEnabled) 0.4f else if (isPressed) 0.7f else 1f
    }
}
