/*
 * Shows a list of medals in a RecyclerView in one of three styles, which the type value fixes for
 * each adapter instance. setData replaces the whole list and redraws every row. onCreateViewHolder
 * picks the item layout from type and ignores its view type argument. onBindViewHolder casts the
 * holder to the matching class and loads the medal's large image at a size tied to the style. Only
 * the personal-info style shows the name and grant time and opens a detail dialog on tap.
 */
package com.ixtavan.ei.common.medal

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.data.vo.Medal
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.ext.setSingleClickListener
import com.bumptech.glide.Glide

/**
 * Both create and bind compare these values against type, so a new style needs a branch in each.
 */
const val TYPE_PERSONAL_INFO = 0
const val TYPE_TYPE_COMMON_16 = 1
const val TYPE_TYPE_COMMON_18 = 2

class MedalAdapter(val type: Int = TYPE_TYPE_COMMON_16,
                   val activity: BaseActivity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mMedalList: List<Medal> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(medals: List<Medal>) {
        // The list reference is kept as passed, not copied, so the caller's later changes to it
        // show only after another notify.
        mMedalList = medals
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mMedalList.size
    }

    @SuppressLint("GlideUsage")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = mMedalList[i]
        when (type) {
            TYPE_PERSONAL_INFO -> {
                // The cast holds because onCreateViewHolder built a PersonInfoMedalViewHolder for
                // this same type.
                holder as PersonInfoMedalViewHolder
                holder.medalName.text = item.name
                Glide.with(holder.itemView)
                    .load(item.large)
                    .apply(GlideUtils.getSizeRequestOptions(40))
                    .into(holder.medalIcon)
                // The else branch clears the text because a recycled holder may still show the
                // previous medal's grant time.
                if (!TextUtils.isEmpty(item.grantTime)) {
                    holder.medalTime.text = item.grantTime
                } else {
                    holder.medalTime.text = ""
                }
                // Taps are limited to one per 1000 ms. Without an activity a tap does nothing,
                // because the dialog needs that activity's fragment manager.
                holder.itemView.setSingleClickListener(1000L) {
                    activity?.let {
                        MedalDetailsDialogFragment.newInstance(item.large,
                            item.name,
                            item.grantTime)
                            .show(it.supportFragmentManager, "MedalDetailsDialogFragment")
                    }
                }
            }
            TYPE_TYPE_COMMON_16 -> {
                holder as CommonMedalViewHolder
                Glide.with(holder.itemView)
                    .load(item.large)
                    .apply(GlideUtils.getSizeRequestOptions(16))
                    .into(holder.medalIcon)
            }
            TYPE_TYPE_COMMON_18 -> {
                holder as CommonMedalViewHolder
                Glide.with(holder.itemView)
                    .load(item.large)
                    .apply(GlideUtils.getSizeRequestOptions(18))
                    .into(holder.medalIcon)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when (type) {
            TYPE_PERSONAL_INFO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.common_personal_homepage_medal_item, parent, false)
                PersonInfoMedalViewHolder(view)
            }
            TYPE_TYPE_COMMON_18 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.common_medal_item_18, parent, false)
                CommonMedalViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.common_medal_item_16, parent, false)
                CommonMedalViewHolder(view)
            }
        }
    }

    class PersonInfoMedalViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val medalIcon: ImageView = v.findViewById(R.id.meMedalItemIcon)
        val medalName: TextView = v.findViewById(R.id.meMedalItemName)
        val medalTime: TextView = v.findViewById(R.id.meMedalItemTime)
    }

    class CommonMedalViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val medalIcon: ImageView = v.findViewById(R.id.commonMedalItemIcon)
    }

}
