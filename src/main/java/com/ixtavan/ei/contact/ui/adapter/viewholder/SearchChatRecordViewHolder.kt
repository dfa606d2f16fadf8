/*
 * Binds one conversation in a chat-record search result list, showing the avatar, an
 * all-members-team badge, a summary of the matched messages, the session time and the display
 * name. Badges are reset to hidden before they are conditionally shown, because the holder is
 * reused across rows. The summary depends on the match count. More than one match gives a counted
 * line, and exactly one gives that message's prefixed text. Any other count leaves the text as it
 * was.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.enums.ServerSessionTypeEnum
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.ParseUtil
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.ChatRecordSearchResult
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.message.utils.MessageUtils
import com.bumptech.glide.Glide
import com.growingio.android.sdk.autoburry.VdsAgent
import com.netease.nim.uikit.business.session.helper.MessageHelper

class SearchChatRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun refreshSearchChatRecord(bean: SearchType) {
        val chatRecordSearchResult = bean as ChatRecordSearchResult
        val chatRecord = chatRecordSearchResult.record
        val chatRecordSessionType = chatRecord.sessionType
        val chatRecordSessionId = chatRecord.sessionId
        val hrStatusText = itemView.findViewById<TextView>(R.id.hrStatusText)
        hrStatusText.visibility = View.GONE
        VdsAgent.onSetViewVisibility(hrStatusText, View.GONE)

        Glide.with(itemView)
            .load(chatRecord.avatarThumb)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(itemView.findViewById<RoundedImageView>(R.id.iconImageView))

        val allMembersTeamText = itemView.findViewById<TextView>(R.id.allMembersTeamText)
        allMembersTeamText.visibility = View.GONE
        VdsAgent.onSetViewVisibility(allMembersTeamText, View.GONE)
        // The badge is shown only for a team session type whose session id MessageHelper reports
        // as an all-members team. If either check fails, the badge stays hidden.
        if (ServerSessionTypeEnum.isServerTeam(chatRecordSessionType)) {
            if (MessageHelper.isAllMembersTeam(chatRecordSessionId)) {
                allMembersTeamText.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(allMembersTeamText, View.VISIBLE)
            }
        }

        val searchChatRecordCount = chatRecord.count
        // With a count of 3 the text becomes "3" followed by the fixed suffix. The message list is
        // not read in this branch.
        if (searchChatRecordCount > 1) {
            val value: String =
                String.format("%d" + "条相关聊天记录", chatRecord.count)
            val chatRecordTextView =
                itemView.findViewById<TextView>(R.id.chatRecordTextView)
            chatRecordTextView.text = value
        } else if (chatRecord.count == 1) {
            // 只有一条
            val chattingMessageList = chatRecord.chattingMessageList
            // Even when count is 1, the list may be null or empty and its first element may be
            // null. In those cases the text view is not updated.
            if (!chattingMessageList.isNullOrEmpty()) {
                val chattingMessage = chattingMessageList[0]
                if (chattingMessage != null) {
                    val searchValue =
                        MessageUtils.getPrefix(chattingMessage.messageType)
                    val chatRecordTextView =
                        itemView.findViewById<TextView>(R.id.chatRecordTextView)
                    chatRecordTextView.text =
                        StringUtils.searchResultHtmlShow(
                            searchValue,
                            chattingMessage.message,
                            ""
                        )
                }
            }
        }
        val chatRecordTimeTextView =
            itemView.findViewById<TextView>(R.id.chatRecordTimeTextView)
        // The time view is forced visible on every bind, whatever state an earlier use of the
        // holder left it in.
        chatRecordTimeTextView.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(chatRecordTimeTextView, View.VISIBLE)

        // sessionTime is parsed into a Long before formatting. What happens with unparsable text
        // depends on ParseUtil.
        val strParseToLong = ParseUtil.strParseToLong(chatRecord.sessionTime)
        chatRecordTimeTextView.text =
            TimeUtil.getTimeShowString(strParseToLong)

        val nameTextView = itemView.findViewById<TextView>(R.id.nameTextView)
        nameTextView.text = chatRecord.name

        // Here the remark map is keyed by the session number rather than a sender number. A
        // non-empty remark name replaces the conversation name.
        val remarkPersonBean =
            AuthManager.getInstance().remarkHashMap[chatRecord.sessionNumber]
        if (remarkPersonBean != null && !TextUtils.isEmpty(remarkPersonBean.remarkName)) {
            nameTextView.text = remarkPersonBean.remarkName
        }

        val nameTextViewParent = itemView.findViewById<LinearLayout>(R.id.nameLayout)
        // Lays out the row holding the name again after its text and the badge visibility may have
        // changed.
        nameTextViewParent.requestLayout()
    }
}
