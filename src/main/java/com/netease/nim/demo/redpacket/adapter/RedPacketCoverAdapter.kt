/*
 * Shows one page per red packet cover for the signed-in user: adapter position 0 is a built-in
 * default cover, and each later position maps to the list entry one index lower. Every bind fills
 * in the current user's name and avatar, then sets the page's upper frame background. For a real
 * cover, the body image is loaded through a Glide target kept on the holder. The previous target
 * is cleared first, so a recycled page never keeps an old request.
 */
package com.netease.nim.demo.redpacket.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.data.vo.RedPacketCover
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * @FileDescription: 封面Adapter
 */
class RedPacketCoverAdapter(private val redPacketCoverList: List<RedPacketCover>) :
    RecyclerView.Adapter<RedPacketCoverAdapter.ViewHolder>() {

    /**
     * Position 0 and any position past the list return null, so the default page has no cover
     * object; with 3 covers, positions 1 to 3 give indices 0 to 2 and position 4 gives null.
     */
    fun getData(position: Int): RedPacketCover? {
        return if (position > 0 && position <= redPacketCoverList.size) {
            redPacketCoverList[position - 1]
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        // One extra slot for the default cover at position 0.
        return redPacketCoverList.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameTextView.text = AuthManager.getInstance().currentUserInfo.displayName
        Glide.with(AppConfig.application)
            .load(AuthManager.getInstance().currentUserInfo.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(holder.avatarImageView)
        // Cancels this holder's earlier cover request, so a late result cannot overwrite the
        // background now shown for another position.
        Glide.with(AppConfig.application).clear(holder.coverTarget)
        holder.coverTarget = null
        //这里是默认封面，要特殊处理
        if (position == 0) {
            holder.upperFrame.setBackgroundResource(R.drawable.message_red_packet_dialog_bg_up)
        } else {
            //正常加载封面图
            holder.coverTarget = Glide.with(AppConfig.application)
                .load(redPacketCoverList[position - 1].bodyUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // A failed load falls back to the default background, so the page still
                        // shows a cover.
                        holder.upperFrame.setBackgroundResource(R.drawable.message_red_packet_dialog_bg_up)
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // The image becomes the frame's background rather than the source of an
                        // ImageView.
                        holder.upperFrame.background = resource
                    }

                })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.redpacket_cover_page, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImageView: ImageView = itemView.findViewById(R.id.avatarImageView)
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val upperFrame: View = itemView.findViewById(R.id.upperFrame)
        /**
         * The in-flight cover request for this holder; it stays null on the default page.
         */
        var coverTarget: SimpleTarget<Drawable>? = null
    }
}
