/*
 * Binds the summary row that counts selected items, reading the counts from SelectManager's shared
 * selection each time the row is bound.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.contact.data.vo.SelectHintBean

//组织架构和选择的人的统计信息View
class SelectHintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun refresh(bean: ModelType) {
        bean as SelectHintBean
        // Type 1 counts selected people; any other type counts selected departments. The number
        // changes on screen only when the row is rebound.
        if (bean.type == 1) {
            itemView.findViewById<TextView>(R.id.selectHintTextView).text =
                "已选择人员（${SelectManager.getSelectPersonData().size}）"
        } else {
            itemView.findViewById<TextView>(R.id.selectHintTextView).text =
                "已选择部门（${SelectManager.getSelectOrganizationData().size}）"
        }
    }
}
