/*
 * Holds the views of one member row in the filter member list. Each view is looked up by id once,
 * when the holder is created, so binding a row does not repeat the lookups.
 */
package com.netease.nim.uikit.business.search.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.message.R
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter
import com.netease.nim.uikit.business.search.adapter.FilterMemberSearchAdapter

import java.util.ArrayList

class SearchFilterMemberViewHolder(
    private val context: Context,
    val view: View,
    private val searchAdapter: FilterMemberSearchAdapter,
    private val dataSource: ArrayList<FilterMemberListAdapter.TeamMemberItem>,
    val teamId: String,
) : RecyclerView.ViewHolder(view) {
    private val avatarImageView: ImageView = view.findViewById(R.id.avatarImageView)
    private val groupShowNameTextView: TextView = view.findViewById(R.id.groupShowNameTextView)
    private val positionTextView: TextView = view.findViewById(R.id.positionTextView)
    private val signatureTextView: TextView = view.findViewById(R.id.signatureTextView)
    /**
     * Typed as ImageView, so the layout's selectCheckBox must be an ImageView or a subclass, or
     * construction fails with a cast error.
     */
    private val selectCheckBox: ImageView = view.findViewById(R.id.selectCheckBox)

    init {
        // Every row shows the position text, whatever visibility the layout file gives it.
        positionTextView.isVisible = true
    }

    fun refresh(bean: Employee) {

    }


}
