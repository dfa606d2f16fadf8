/*
 * Binds each grab record in a red packet's detail list to a row. Each row gets an avatar loaded
 * through Glide with the application context, the name, the grab time formatted by
 * Utils.formatGrabTime, the amount with a 元 suffix, and a role badge chosen from the record's role
 * code.
 */
package com.netease.nim.demo.session.redpacket

import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.RedPacketDetail
import com.bumptech.glide.Glide

class RedPacketDetailAdapter(recyclerView: RecyclerView, @LayoutRes layoutResId: Int) :
    BaseQuickAdapter<RedPacketDetail, BaseViewHolder>(
        recyclerView,
        layoutResId,
        null
    ) {
    override fun convert(
        helper: BaseViewHolder,
        item: RedPacketDetail,
        position: Int,
        isUpdate: Boolean
    ) {
        // With the application context, the image load follows the application lifecycle and not
        // that of the hosting Activity.
        Glide.with(AppConfig.getApplication())
            .load(item.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(helper.getView<ImageView>(R.id.avatarImageView))
        helper.setText(R.id.nameTextView, item.name)
        helper.setText(R.id.timeTextView, Utils.formatGrabTime(item.drawTime))
        helper.setText(R.id.moneyTextView, "${item.money}元")
        // Role 1 and role 2 each show a text and an icon with their own color and drawable. Any
        // other code hides both views, which clears a badge left on a recycled row.
        when (item.role) {
            1 -> {//欧皇
                helper.setVisible(R.id.roleTextView, true)
                helper.setVisible(R.id.roleImageView, true)
                helper.setText(R.id.roleTextView, R.string.message_ouhuang)
                helper.setTextColor(
                    R.id.roleTextView,
                    ContextCompat.getColor(AppConfig.getApplication(), R.color.color_FF6C00)
                )
                helper.setImageResource(
                    R.id.roleImageView,
                    R.drawable.message_red_packet_ouhuang
                )
            }
            2 -> {//非酋
                helper.setVisible(R.id.roleTextView, true)
                helper.setVisible(R.id.roleImageView, true)
                helper.setText(R.id.roleTextView, R.string.message_feiqiu)
                helper.setTextColor(
                    R.id.roleTextView,
                    ContextCompat.getColor(AppConfig.getApplication(), R.color.color_6D6E7B)
                )
                helper.setImageResource(
                    R.id.roleImageView,
                    R.drawable.message_red_packet_feiqiu
                )
            }
            else -> {
                helper.setVisible(R.id.roleTextView, false)
                helper.setVisible(R.id.roleImageView, false)
            }
        }
    }

}
