/*
 * Binds each MedalDetailsInWall to a medal-wall row through BaseQuickAdapter's convert hook, which
 * sets the medal image, name and grant time.
 */
package com.ixtavan.ei.me.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.data.vo.MedalDetailsInWall
import com.bumptech.glide.Glide

class MedalWallAdapter(
    recyclerView: RecyclerView,
    layoutResId: Int,
    medalDetails: MutableList<MedalDetailsInWall>
) : BaseQuickAdapter<MedalDetailsInWall, BaseViewHolder>(
    recyclerView, layoutResId, medalDetails
) {



    override fun convert(
        helper: BaseViewHolder,
        item: MedalDetailsInWall,
        position: Int,
        isUpFetching: Boolean
    ) {
        // Glide is started with the application context, so the load follows the application's
        // lifecycle rather than the screen's. Failed loads use the request options from
        // GlideUtils.getImageLoadErrorRequestOptions.
        Glide.with(AppConfig.application).load(item.picUrl)
            .apply(GlideUtils.getImageLoadErrorRequestOptions())
            .into(helper.getView<ImageView>(R.id.iv_medal))
        helper.getView<TextView>(R.id.tv_medal).text = item.name
        helper.getView<TextView>(R.id.tv_grantTime).text = item.grantFormatTime
    }


}
