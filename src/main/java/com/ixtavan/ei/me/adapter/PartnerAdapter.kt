/*
 * Shows Partner images in a RecyclerView: each row inflates me_personal_homepage_partner_item, and
 * Glide loads the partner's drawable into its rounded image with the shared GlideUtils request
 * options. setData keeps the caller's list by reference and redraws all rows, and the view holder
 * is an empty wrapper around the inflated view.
 */
package com.ixtavan.ei.me.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.data.vo.Partner
import com.bumptech.glide.Glide

class PartnerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is public and holds the caller's list itself, not a copy, so assigning it directly
     * skips the redraw that setData triggers.
     */
    var mPartnerList: List<Partner> = ArrayList()


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val viewHolder = LayoutInflater.from(viewGroup.context).inflate(R.layout.me_personal_homepage_partner_item, viewGroup, false)
        return PartnerViewHolder(viewHolder)
    }

    override fun getItemCount(): Int {
        return mPartnerList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = mPartnerList[i]
        val drawable = item?.drawable
        // Glide.with(view) ties the load to that view's lifecycle, and into() on a recycled view
        // replaces any load still pending for it.
        Glide.with(holder.itemView).load(drawable).apply(GlideUtils.getCommonRequestOptions())
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.mePersonalHomepagePartnerItemImage))
    }

    fun setData(partners: List<Partner>) {
        mPartnerList = partners
        notifyDataSetChanged()
    }

    class PartnerViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
