/*
 * Binds a system-number search result the same way the service-number row does, but reads
 * systemName. The employee-style views are hidden, the single name line is shown, and Glide loads
 * the avatar.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide

/**
 * @desc 系统号的ViewHolder
 */

class SearchSystemNumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun refresh(bean: SearchType) {

        // All five visibility calls run on every bind, so a reused holder keeps none of the
        // visibility an earlier item set.
        itemView.findViewById<TextView>(R.id.groupShowNameTextView).isVisible = false
        itemView.findViewById<ImageView>(R.id.noticeImageView).isVisible = false
        itemView.findViewById<TextView>(R.id.signatureTextView).isVisible = false
        itemView.findViewById<TextView>(R.id.positionTextView).isVisible = false
        itemView.findViewById<TextView>(R.id.onlySearchNameTextView).isVisible = true

        // Throws ClassCastException for any SearchType that is not a SystemNumberBean.
        val bean = bean as SystemNumberBean

        Glide.with(itemView).load(bean.avatar).apply(GlideUtils.getCommonRequestOptions())
            .into(itemView.findViewById<RoundedImageView>(R.id.avatarImageView))
        // The text goes into the same onlySearchNameTextView made visible above, with an empty
        // label and suffix.
        itemView.findViewById<TextView>(R.id.onlySearchNameTextView).text =
            StringUtils.searchResultHtmlShow("", bean.systemName, "")
    }
}
