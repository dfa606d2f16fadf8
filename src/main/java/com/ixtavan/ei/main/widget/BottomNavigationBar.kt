/*
 * A container that treats every child as a BottomItemView. After inflation it selects the first
 * child and gives each child a click handler, which reports that child's index to
 * onTabSelectListener and then marks only that child selected. Handlers are attached only in
 * onFinishInflate, so children added later in code get none, and a child of any other type makes
 * the casts throw.
 */
package com.ixtavan.ei.main.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class BottomNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    private val mPaint = Paint()

    init {
        mPaint.color = Color.parseColor("#886D6E7B")

    }

    var onTabSelectListener: OnTabSelectListener? = null

    /**
     * Sets isSelected on every child, so the target is selected and all others are cleared; an
     * index outside 0 until childCount clears them all.
     */
    private fun setSelectedView(index: Int) {
        for (i in 0 until this.childCount) {
            val childAt = getChildAt(i) as BottomItemView
            childAt.isSelected = index == i
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
    }

    fun getBottomItemView(index: Int): BottomItemView {
        return getChildAt(index) as BottomItemView
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until this.childCount) {
            val bottomItemView = getChildAt(i) as BottomItemView
            if (i == 0) {
                setSelectedView(i)
            }
            bottomItemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (null != onTabSelectListener) {
                        onTabSelectListener?.onSelected(i)
                    }
                    setSelectedView(i)
                }
            })
        }
    }

    interface OnTabSelectListener {
        fun onSelected(position: Int)
    }
}
