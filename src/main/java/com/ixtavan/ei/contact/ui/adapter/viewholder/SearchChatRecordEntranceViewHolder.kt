/*
 * Turns a search row into a fixed entry point for chat-record search, with a bundled icon in the
 * avatar slot and a hint string as the only visible label. It reads no data, so every bind
 * produces the same row. It hides the other label views it looks up, so content left by an earlier
 * use of the holder does not show through.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.growingio.android.sdk.autoburry.VdsAgent

class SearchChatRecordEntranceViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun refreshSearchChatRecordEntrance() {
        // The bundled drawable is loaded through Glide with the common request options, the same
        // path the other rows use for remote avatars.
        Glide.with(itemView).load(R.drawable.contact_icon_search_chat_record)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(itemView.findViewById<RoundedImageView>(R.id.avatarImageView))
        val onlySearchNameTextView = itemView.findViewById<TextView>(R.id.onlySearchNameTextView)
        onlySearchNameTextView.visibility = View.VISIBLE
        // Visibility changes are reported to VdsAgent with the same value.
        VdsAgent.onSetViewVisibility(onlySearchNameTextView, View.VISIBLE)
        onlySearchNameTextView.text =
            itemView.resources.getString(R.string.contact_search_chat_record_hint)
        itemView.findViewById<ImageView>(R.id.noticeImageView).visibility =
            View.GONE
        val groupShowNameTextView = itemView.findViewById<TextView>(R.id.groupShowNameTextView)
        groupShowNameTextView.visibility = View.GONE
        VdsAgent.onSetViewVisibility(groupShowNameTextView, View.GONE)
        val signatureTextView = itemView.findViewById<TextView>(R.id.signatureTextView)
        signatureTextView.visibility = View.GONE
        VdsAgent.onSetViewVisibility(signatureTextView, View.GONE)
        val positionTextView = itemView.findViewById<TextView>(R.id.positionTextView)
        positionTextView.visibility = View.GONE
        VdsAgent.onSetViewVisibility(positionTextView, View.GONE)
        // Both all-members-team labels are hidden, so this row never shows a team badge.
        val allMembersTeamOnlySearchNameTextView =
            itemView.findViewById<TextView>(R.id.allMembersTeamOnlySearchNameTextView)
        allMembersTeamOnlySearchNameTextView.visibility = View.GONE
        VdsAgent.onSetViewVisibility(allMembersTeamOnlySearchNameTextView, View.GONE)
        val allMembersTeamTextView = itemView.findViewById<TextView>(R.id.allMembersTeamTextView)
        allMembersTeamTextView.visibility = View.GONE
        VdsAgent.onSetViewVisibility(allMembersTeamTextView, View.GONE)
    }
}
