/*
 * Adds a team read-receipt action to the input panel. A click refuses teams with more than 100
 * members; otherwise it opens a compose screen. When that screen returns, its text goes out as a
 * team text message flagged for acknowledgement.
 */
package com.netease.nim.demo.session.action;

import android.content.Intent;

import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.activity.SendAckMsgActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

public class AckMessageAction extends BaseAction {

    public AckMessageAction() {
        super(R.drawable.message_plus_ack_selector, R.string.input_panel_ack_msg);
    }

    @Override
    public void onClick() {
        Team team = NimUIKit.getTeamProvider().getTeamById(getContainer().account);
        // A team of exactly 100 members passes. If no team is found for the account, the check is
        // skipped and the compose screen still opens.
        if (team != null && team.getMemberCount() > 100) {
            ToastUtils.showToast(getContainer().activity, "已读回执适用于小于100人的群");
            return;
        }
        // The result comes back through onActivityResult below, which matches on the plain value
        // 8.
        SendAckMsgActivity.startActivity(getContainer().activity, getContainer().account, makeRequestCode(8));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            String content = data.getStringExtra("extra_content");
            // The session type is always Team, so the container account is used as the team id.
            IMMessage message = MessageBuilder.createTextMessage(getContainer().account, SessionTypeEnum.Team, content) ;
            // Flags the message for read receipts before it is sent.
            message.setMsgAck();
            // 发送消息并添加到消息面板
            sendMessageAndAddToPanel(message);
        }
    }
}
