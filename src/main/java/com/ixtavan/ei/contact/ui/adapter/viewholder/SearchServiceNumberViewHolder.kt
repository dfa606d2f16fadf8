/*
 * Binds a service-number search result. It hides the employee-style views, shows only the single
 * name line, loads the avatar and fills that line with the formatted serviceName.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide

class SearchServiceNumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun refresh(bean: SearchType) {

        // Both hiding and showing run on every bind, so the row shows one title line whatever
        // state earlier binds left.
        itemView.findViewById<TextView>(R.id.groupShowNameTextView).isVisible = false
        itemView.findViewById<ImageView>(R.id.noticeImageView).isVisible = false
        itemView.findViewById<TextView>(R.id.signatureTextView).isVisible = false
        itemView.findViewById<TextView>(R.id.positionTextView).isVisible = false
        itemView.findViewById<TextView>(R.id.onlySearchNameTextView).isVisible = true

        // Any item that is not a ServiceNumberBean makes this cast throw ClassCastException.
        val bean = bean as ServiceNumberBean

        Glide.with(itemView).load(bean.avatar).apply(GlideUtils.getCommonRequestOptions())
            .into(itemView.findViewById<RoundedImageView>(R.id.avatarImageView))

        // serviceName is passed with an empty label and suffix, the same call the contact rows use
        // for their titles.
        itemView.findViewById<TextView>(R.id.onlySearchNameTextView).text =
            StringUtils.searchResultHtmlShow("", bean.serviceName, "")
    }
}
