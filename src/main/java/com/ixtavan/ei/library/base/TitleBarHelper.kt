/*
 * Builds a page's title bar from an ITitleBar description, and also creates common back, more and
 * title views. createView inflates the base page layout, asks the description for left, middle and
 * right views, and places each one in the title RelativeLayout at a fixed height with its content
 * centred. The middle view is added first and spans the full width. When alignment is requested,
 * fixed ids on the side views bound it between them instead. Back views close the screen through
 * onBackPressed only when their context is an Activity.
 */
package com.ixtavan.ei.library.base

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.ixtavan.ei.library.R

object TitleBarHelper {
    /**
     * Text-style back button. A context that is not an Activity makes the click do nothing.
     */
    fun createCancelBackView(context: Context): View =
        TextView(context).apply {
            text = context.getString(R.string.library_cancel)
            textSize = 17f
            alpha = 0.8f
            setTextColor(resources.getColor(R.color.color_6D6E7B))
            setOnClickListener {
                (context as? Activity)?.onBackPressed()
            }
        }

    fun createBackView(context: Context): View = ImageView(context).apply {
        setImageResource(R.drawable.black_icon_back)
        setOnClickListener {
            (context as? Activity)?.onBackPressed()
        }
    }

    fun createBackViewBlackBG(context: Context): View = ImageView(context).apply {
        setImageResource(R.drawable.white_icon_back)
        setOnClickListener {
            (context as? Activity)?.onBackPressed()
        }
    }

    /**
     * Same as the default back view but with a caller-chosen drawable.
     */
    fun createBackView(context: Context,resId:Int): View = ImageView(context).apply {
        setImageResource(resId)
        setOnClickListener {
            (context as? Activity)?.onBackPressed()
        }
    }

    /**
     * More views get no click listener here, so callers must attach one.
     */
    fun createMoreView(context: Context): View = ImageView(context).apply {
        setImageResource(R.drawable.black_icon_more)
    }

    fun createMoreViewBlackBG(context: Context): View = ImageView(context).apply {
        setImageResource(R.drawable.white_icon_more)
    }

    fun createMiddleView(title: String, context: Context): TextView {
        return TextView(context).apply {
            text = title
            TextViewCompat.setTextAppearance(this, R.style.TitleText)
        }
    }

    /**
     * Returns the whole base layout, not just the bar. The caller places its page content inside
     * that layout.
     */
    fun createView(inflater: LayoutInflater, titleBar: ITitleBar): View {
        val context = inflater.context
        val title = titleBar.getTitle(context)
        val leftView = titleBar.getLeftView(context)
        var middleView: View? = null
        // A non-null title takes precedence, and getMiddleView is then never called.
        if (title != null) {
            middleView = createMiddleView(title, context)
        } else {
            middleView = titleBar.getMiddleView(context)
        }
        val rightView = titleBar.getRightView(context)
        // Inflated with no parent, so the caller decides where the returned root is attached.
        val parentLayout = inflater.inflate(R.layout.library_base_layout, null) as ViewGroup
        val layout = parentLayout.findViewById<RelativeLayout>(R.id.titleBarLayout)
        // With no views at all, the bar is hidden but the base layout is still returned, so the
        // page shows without a bar.
        if (leftView == null && middleView == null && rightView == null) {
            layout.visibility = View.GONE
            return parentLayout
        }
        layout.visibility = View.VISIBLE
        // The background is only changed when the description supplies a colour. Otherwise the
        // layout's own background stays.
        titleBar.getTitleBarBackgroundColor(context)?.apply {
            layout.setBackgroundColor(this)
        }
        // The middle view is added before the side views, so side views added later are drawn over
        // a full-width middle view where they overlap.
        if (middleView != null) {
            configMiddleView(
                layout, middleView, leftView, rightView,
                titleBar.getMiddleViewAligned(context),
                context
            )
        }
        if (leftView != null) {
            configLeftView(layout, leftView, context)
        }
        if (rightView != null) {
            configRightView(layout, rightView, context)
        }
        return parentLayout
    }

    /**
     * For example, a 24dp icon with 16dp padding on each side takes 56dp of width and the full
     * 44dp bar height, pinned to the left edge.
     */
    private fun configLeftView(
        layout: RelativeLayout,
        leftView: View,
        context: Context
    ) {
        val height = getTitleBarHeight(context)
        val leftParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            height
        )
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        val padding = getPadding(context)
        leftView.setPadding(padding, 0, padding, 0)
        makeViewCenter(leftView)
        layout.addView(leftView, leftParams)
    }

    private fun configRightView(
        layout: RelativeLayout,
        rightView: View,
        context: Context
    ) {
        val height = getTitleBarHeight(context)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            height
        )
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        val padding = getPadding(context)
        rightView.setPadding(padding, 0, padding, 0)
        makeViewCenter(rightView)
        layout.addView(rightView, rightParams)
    }

    /**
     * MATCH_PARENT width plus CENTER_HORIZONTAL lets the title fill the bar and centre its text
     * across the whole width when no alignment rules are set.
     */
    private fun configMiddleView(
        layout: RelativeLayout,
        middleView: View,
        leftView: View?,
        rightView: View?,
        middleViewAligned: Boolean?,
        context: Context
    ) {
        val height = getTitleBarHeight(context)
        val centerParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
        )
        makeViewCenter(middleView)
        // The alignment flag must be non-null here, since the !! throws on null.
        if (middleViewAligned!!) {
            makeViewAlign(leftView, centerParams, rightView)
        }
        centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layout.addView(middleView, centerParams)
    }

    private fun makeViewCenter(view: View) {
        if (view is TextView) {
            view.gravity = Gravity.CENTER
        } else if (view is ImageView) {
            view.scaleType = ImageView.ScaleType.CENTER
        }
    }

    /**
     * Side views get fixed ids before they are added, so the RIGHT_OF and LEFT_OF rules resolve to
     * them once they join the same RelativeLayout. A missing side leaves that edge of the middle
     * view at the parent.
     */
    private fun makeViewAlign(leftView: View?, params: RelativeLayout.LayoutParams, rightView: View?) {
        if (leftView != null) {
            leftView.id = R.id.toolbar_left
            params.addRule(RelativeLayout.RIGHT_OF, R.id.toolbar_left)
        }
        if (rightView != null) {
            rightView.id = R.id.toolbar_right
            params.addRule(RelativeLayout.LEFT_OF, R.id.toolbar_right)
        }
    }

    /**
     * Horizontal padding for side views, converted from the dimension resource and truncated to
     * whole pixels.
     */
    private fun getPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_16).toInt()

    }

    /**
     * Fixed bar height used for all three slots, truncated to whole pixels.
     */
    private fun getTitleBarHeight(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_44).toInt()
    }
}
