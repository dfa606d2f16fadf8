/*
 * Lays out one page of meeting video items in a grid inside a FrameLayout. bindView picks column
 * and row counts from the list size and page position, removes child views that no longer belong
 * to a listed item, adds views for items that lack one, requests layout and then syncs each item's
 * stream. onMeasure sizes every child to one cell, and onLayout places each item's view by its
 * list index. dataList is lateinit, so bindView must run before handleChildState or onLayout.
 */
package com.zenberix.live.videomeeting.videopager

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.baijiahulian.live.ui.study.videopager.pager.MeetingItem
import com.valravia.android.zenberix_basesdk.util.DisplayUtils

class MeetingVideoGridView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    enum class State {
        ATTACH,
        DETACH
    }

    private val MARGIN_TOP = 125f

    private var row = 0
    private var col = 0
    private var position = 0
    private var itemWidth = 0
    private var itemHeight = 0

    private lateinit var dataList: List<MeetingItem>

    private var state: State = State.DETACH

    private fun addViewToPage() {
        // a single item on the first page is shown as the active one
        val randomHasActiveView = dataList.size == 1 && position == 0
        // A view is created and added only when the item has none or its view is not yet a child
        // here.
        for (i in 0 until dataList.size) {
            val item = dataList[i]
            if (!item.hasView() || indexOfChild(item.getView()) == -1) {
                item.createView()
                item.detachView()
                addView(item.getView())
            }
            // Every item gets the same flag, true only when the list holds exactly one item and
            // position is 0.
            item.isActive = randomHasActiveView
        }
    }

    private fun removeViewFromPage() {
        // Walks the children backwards so removeViewAt does not shift the children still to be
        // checked.
        for (i in childCount - 1 downTo 0) {
            var hasFound = false
            for (j in 0 until dataList.size) {
                if (dataList[j].hasView() && getChildAt(i) == dataList[j].getView()) {
                    hasFound = true
                    break
                }
            }
            if (!hasFound) {
                removeViewAt(i)
            }
        }
    }

    fun bindView(dataSource: List<MeetingItem>, position: Int) {
        this.position = position
        // 判断col
        col = if (dataSource.size <= 4 && position <= 0) 2 else 3
        row = if (dataSource.size % col == 0) dataSource.size / col else dataSource.size / col + 1

        this.dataList = dataSource

        // Stale views are removed before new ones are added.
        removeViewFromPage()
        addViewToPage()

        requestLayout()

        // Each bind ends by calling syncStream on every item.
        handleChildState(State.ATTACH)
    }

    fun handleChildState(state: State) {
        this.state = state

        for (i in 0 until dataList.size) {
            if (state == State.DETACH) {
                dataList[i].close()
            } else if (state == State.ATTACH) {
                dataList[i].syncStream()
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        for (i in 0 until dataList.size) {
            for (j in 0 until childCount) {
                if (getChildAt(j) == dataList[i].getView()) {
                    // Cells sit 1dp apart; with col 3, index 4 lands in column 1 of row 1.
                    val l = paddingLeft + (itemWidth + DisplayUtils.dip2px(context, 1f)) * (i % col)
                    // A lone child on page 0 starts at the top, while grid cells start MARGIN_TOP
                    // dp lower.
                    val t = paddingTop + (if (childCount == 1 && position == 0) {
                            0
                        } else DisplayUtils.dip2px(context, MARGIN_TOP) + (itemHeight + DisplayUtils.dip2px(context, 1f)) * (i / col))

                    getChildAt(j).layout(l, t, l + itemWidth, t + itemHeight)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = childCount
        if (count <= 0) {
            // Without children the view takes no space.
            setMeasuredDimension(0, 0)
            return
        }

        if (childCount == 1 && position == 0) {
            itemWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            itemHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingBottom - paddingTop
        } else {
            // For example, 1000px width, no padding, 3 columns and 1dp of 3px give (1000 - 6) / 3
            // = 331px, and the cell is square.
            itemWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight - (col - 1) * DisplayUtils.dip2px(context, 1f)) / col
            itemHeight = itemWidth
        }

        for (i in 0 until count) {
            val child = getChildAt(i)
            measureChild(child,
                    MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY))
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }
}
