/*
 * Shows picture-and-video search results as a vertical list of rows, and each row holds its own
 * four-column grid RecyclerView. onCreateViewHolder inflates the row layout. onBindViewHolder
 * passes the row position to PicAndVideoViewHolder.refresh, which builds the inner grid. refresh
 * gives PicAndVideoGroupAdapter the whole data list, that position and the fragment.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.message.R
import com.netease.nim.uikit.business.search.data.PicAndVideoItem
import com.netease.nim.uikit.business.search.fragment.SearchInSessionPicAndVideoFragment
import com.netease.nim.uikit.business.session.emoji.GridSpaceItemDecoration

class SearchFilterPicAndVideoAdapter(
    var context: Context,
    var data: List<PicAndVideoItem>,
    val fragment: SearchInSessionPicAndVideoFragment
) : RecyclerView.Adapter<SearchFilterPicAndVideoAdapter.PicAndVideoViewHolder>() {
    /**
     * There is one outer row per PicAndVideoItem, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: PicAndVideoViewHolder, position: Int) {
        holder.refresh(position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicAndVideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.message_search_in_session_item_pic_and_video_group,
            parent,
            false
        )
        return PicAndVideoViewHolder(view)
    }


    inner class PicAndVideoViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private val groupContainerRv: RecyclerView = view.findViewById(R.id.rl_group_container)
        fun refresh(position: Int) {
            val manager = GridLayoutManager(view.context, 4)
            manager.orientation = RecyclerView.VERTICAL
            groupContainerRv.layoutManager = manager
            // A new layout manager and adapter are set on every bind, so a recycled holder does
            // not keep the previous row's grid.
            groupContainerRv.adapter = PicAndVideoGroupAdapter(view.context, data, position, fragment)
            // Holders are reused across binds, and this count check stops the spacing decoration
            // from being added again on each rebind. The colour and size come from the outer
            // adapter's context, not the row view's.
            if (groupContainerRv.itemDecorationCount == 0) groupContainerRv.addItemDecoration(
                GridSpaceItemDecoration(
                    ContextCompat.getColor(context, R.color.white),
                    context.resources.getDimension(R.dimen.dp_2)
                )
            )
        }

    }
}
