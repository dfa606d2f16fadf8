/*
 * Fills one row of a chat-record detail search from a single matched message, showing the avatar,
 * the prefixed message text, the time, a resignation badge and the sender's display name. All
 * binding runs only when the result carries a chatting message. When it does not, no view is
 * touched. The name comes from three sources in order, and each later source can override the
 * earlier ones.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.enums.ServerSessionTypeEnum
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.ResignationUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.ChatRecordDetailSearchResult
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.message.utils.MessageUtils
import com.bumptech.glide.Glide
import com.growingio.android.sdk.autoburry.VdsAgent
import com.netease.nim.uikit.api.NimUIKit

class SearchChatRecordDetailViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun refreshSearchChatRecordDetail(bean: SearchType) {
        val chatRecordDetailSearchResult = bean as ChatRecordDetailSearchResult
        val chatRecord = chatRecordDetailSearchResult.chattingMessage
        if (chatRecord != null) {
            Glide.with(itemView).load(chatRecord.avatarThumb)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(itemView.findViewById<RoundedImageView>(R.id.iconImageView))
            val searchValue =
                MessageUtils.getPrefix(chatRecord.messageType)
            val chatRecordTextView =
                itemView.findViewById<TextView>(R.id.chatRecordTextView)
            chatRecordTextView.text =
                StringUtils.searchResultHtmlShow(
                    searchValue,
                    chatRecord.message,
                    ""
                )
            // sessionTime is passed to the time formatter as it is, while the chat-record list row
            // parses it from a string first.
            val timestamp = chatRecord.sessionTime
            val chatRecordTimeTextView =
                itemView.findViewById<TextView>(R.id.chatRecordTimeTextView)
            chatRecordTimeTextView.text =
                TimeUtil.getTimeShowString(timestamp)
            val hrStatusText = itemView.findViewById<TextView>(R.id.hrStatusText)
            // The badge is hidden first because RecyclerView reuses this holder. Without this
            // reset, a row bound for a resigned user would leave the badge visible on the next
            // row.
            hrStatusText.visibility = View.GONE
            // Each visibility change is also reported to VdsAgent with the same value.
            VdsAgent.onSetViewVisibility(hrStatusText, View.GONE)
            val hrStatus = chatRecord.hrStatus
            if (ResignationUtils.isUserResignationByStatusStr(hrStatus)) {
                hrStatusText.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(hrStatusText, View.VISIBLE)
            }

            val nameTextView = itemView.findViewById<TextView>(R.id.nameTextView)
            nameTextView.text = chatRecord.name

            // A non-empty remark name saved under the sender's display number replaces the raw
            // name.
            val remarkPersonBean =
                AuthManager.getInstance().remarkHashMap[chatRecord.senderDisplayNumber]
            if (remarkPersonBean != null && !TextUtils.isEmpty(remarkPersonBean.remarkName)) {
                nameTextView.text = remarkPersonBean.remarkName
            }

            // In team sessions a non-empty team nickname wins over both other sources. With name
            // A, remark B and nick C the row shows C. With an empty nick it shows B.
            if (ServerSessionTypeEnum.isServerTeam(chatRecord.sessionType)) {
                val teamMember = NimUIKit.getTeamProvider()
                    .getTeamMember(chatRecord.sessionId, chatRecord.imCode)
                if (teamMember != null && !TextUtils.isEmpty(teamMember.teamNick)) {
                    nameTextView.text = teamMember.teamNick
                }
            }
        }
    }
}
