/*
 * Lets the user send a red packet from a chat's input panel. A click opens the team or one-to-one
 * send screen for the current chat, passing the chat's account and a request code built by the
 * base action. When that screen returns, the envelope is read from the result intent through
 * RedPacketManager, turned into an IM message for the same account and session type, and sent and
 * added to the message list.
 */
package com.netease.nim.demo.session.action;

import android.app.Activity;
import android.content.Intent;

import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.EnvelopeBean;
import com.netease.nim.demo.redpacket.manager.RedPacketManager;
import com.netease.nim.demo.redpacket.ui.P2PRedPacketActivity;
import com.netease.nim.demo.redpacket.ui.TeamRedPacketActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * The "+" panel's red packet action: opens the send screen of the chat's kind and, once the packet
 * is paid, sends it to the chat as a red packet message.
 */
public class RedPacketAction extends BaseAction {

    private static final int CREATE_RED_PACKET_REQUEST = 6;

    public RedPacketAction() {
        super(R.drawable.red_packet_send_normal_icon, R.string.input_panel_red_packet);
    }

    @Override
    public void onClick() {
        int requestCode = makeRequestCode(CREATE_RED_PACKET_REQUEST);
        // Only team chats get the team screen; every other session type goes to the one-to-one
        // screen.
        if (getSessionType() == SessionTypeEnum.Team) {
            TeamRedPacketActivity.start(getActivity(), getAccount(), requestCode);
        } else {
            P2PRedPacketActivity.start(getActivity(), getAccount(), requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a cancelled screen or a result without data leaves the chat
        // unchanged.
        if (requestCode != CREATE_RED_PACKET_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        EnvelopeBean envelope = RedPacketManager.getInstance().getEnvelopeBean(data);
        if (envelope == null) {
            return;
        }
        IMMessage message = RedPacketManager.getInstance().createRedPacketMessage(envelope, getAccount(), getSessionType());
        if (message != null) {
            sendMessageAndAddToPanel(message);
        }
    }
}
