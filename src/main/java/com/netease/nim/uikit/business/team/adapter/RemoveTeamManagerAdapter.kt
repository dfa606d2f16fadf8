/*
 * Binds rows of team managers with name, department and avatar, and routes taps on each row's
 * remove button to a RemoveTeamManagerCallback as the row's position. The adapter is created with
 * no data, so the caller owns the list and uses the reported position to find which manager to
 * remove.
 */
package com.netease.nim.uikit.business.team.adapter

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.setSingleClickListener
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
class RemoveTeamManagerAdapter(recyclerView: RecyclerView, layoutResId: Int, val callBack: RemoveTeamManagerCallback?): BaseQuickAdapter<DeleteTeamManagerDetailData, BaseViewHolder>(recyclerView, layoutResId, null) {
    override fun convert(helper: BaseViewHolder, item: DeleteTeamManagerDetailData, position: Int, selected: Boolean) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_department, item.department)
        Glide.with(AppConfig.getApplication())
                .load(item.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(helper.getView(R.id.avatarImageView))
        val removeView = helper.getView<TextView>(R.id.tv_remove_team_manager)
        // Ignore repeated clicks within one second
        removeView.setSingleClickListener(1000L) {
            // The position captured when this row was bound is passed on; with a null callback the
            // tap does nothing.
            callBack?.onRemove(position)
        }
    }


}
