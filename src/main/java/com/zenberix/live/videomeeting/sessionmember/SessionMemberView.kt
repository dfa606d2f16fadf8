/*
 * Lays out one avatar image per session user in a single horizontal row of equal squares, centred
 * within the view's width. addViewList creates the image children and keeps the list. onMeasure
 * derives the square size, the gap and the left offset from that list's size, and onLayout places
 * the children left to right with those values.
 */
package com.zenberix.live.videomeeting.sessionmember

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.valravia.android.zenberix_basesdk.util.DisplayUtils
import com.zenberix.live.videomeeting.utils.GildeUtil

class SessionMemberView(context: Context, attributeSet: AttributeSet) :
        FrameLayout(context, attributeSet) {
    private var itemWidth = 0
    private var itemHeight = 0
    private var itemMargin = 0
    private var marginLeft = 0
    private var userList = listOf<SessionUserModel>()

    /**
     * Each user gets a new ImageView, appended after any children already present; a null avatar
     * is passed on as an empty string.
     */
    fun addViewList(userList: List<SessionUserModel>) {
        val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this.userList = userList
        for (i in 0 until userList.size) {
            val imageView = ImageView(context)
            imageView.layoutParams = layoutParams
            GildeUtil.loadImage(context, userList[i].avatar ?: "", imageView)
            addView(imageView)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val count = childCount
        for (i in 0 until count) {
            // Child i starts one square plus one gap further right than child i - 1; the
            // children's own layout params are not used for placement.
            val nowLeft = paddingLeft + marginLeft + i * (itemWidth + itemMargin)
            val nowTop = paddingTop
            val nowRight = nowLeft + itemWidth
            val nowBottom = nowTop + itemHeight
            getChildAt(i).layout(nowLeft, nowTop, nowRight, nowBottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        itemWidth = DisplayUtils.dip2px(context, 40f)
        itemHeight = itemWidth
        itemMargin = DisplayUtils.dip2px(context, 8f)
        // Example: with 120 px squares, 24 px gaps, no padding and three users in 600 px,
        // marginLeft = (600 - 360 - 48) / 2 = 96.
        val allSize = MeasureSpec.getSize(widthMeasureSpec)
        // 居中排列所有头像
        marginLeft = (allSize - paddingLeft - paddingRight - itemWidth * userList.size - (userList.size - 1) * itemMargin) / 2
    }
}
