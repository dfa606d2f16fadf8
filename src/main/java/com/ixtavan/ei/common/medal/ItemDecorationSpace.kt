/*
 * Adds a fixed right-hand gap after every RecyclerView item and leaves the other sides as the
 * superclass sets them.
 */
package com.ixtavan.ei.common.medal

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.library.utils.dp2px

class ItemDecorationSpace @JvmOverloads constructor(val space: Float,
                                                    private val needDp2Px: Boolean = true) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // space is taken as dp by default. With needDp2Px false it is already in pixels, so 8.6f
        // gives 8 px because toInt truncates.
        if (needDp2Px) {
            outRect.right = space.dp2px().toInt()
        } else {
            outRect.right = space.toInt()
        }
    }
}
