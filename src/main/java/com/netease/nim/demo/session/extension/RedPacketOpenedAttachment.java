/*
 * Records inside a message that someone opened a red packet, and turns that into text for this
 * account. obtain fills it for sending and parseData for receiving, under the same four keys that
 * packData writes. belongTo compares the stored accounts with a given account, and getDesc
 * compares them with the logged-in account from DemoCache.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Notice that a red packet was opened: who sent it, who opened it, and whether it is now empty.
 */
public class RedPacketOpenedAttachment extends CustomAttachment {

    private static final String KEY_SEND = "sendPacketId";
    private static final String KEY_OPEN = "openPacketId";
    private static final String KEY_RP_ID = "redPacketId";
    private static final String KEY_DONE = "isGetDone";

    private String sendAccount;
    private String openAccount;
    private String redPacketId;
    private boolean isRpGetDone;

    public RedPacketOpenedAttachment() {
        super(CustomAttachmentType.OpenedRedPacket);
    }

    public static RedPacketOpenedAttachment obtain(String sendAccount, String openAccount, String redPacketId, boolean isRpGetDone) {
        RedPacketOpenedAttachment attachment = new RedPacketOpenedAttachment();
        attachment.sendAccount = sendAccount;
        attachment.openAccount = openAccount;
        attachment.redPacketId = redPacketId;
        attachment.isRpGetDone = isRpGetDone;
        return attachment;
    }

    public String getSendAccount() {
        return sendAccount;
    }

    public String getOpenAccount() {
        return openAccount;
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    public boolean isRpGetDone() {
        return isRpGetDone;
    }

    /** The notice concerns this account: it sent or opened the red packet. */
    public boolean belongTo(String account) {
        // A null account is never a party. For example, with sender a and opener b, belongTo("b")
        // is true and belongTo("c") is false.
        return account != null && (account.equals(sendAccount) || account.equals(openAccount));
    }

    /** "You opened X's red packet", "X opened your red packet" or "you opened your own red packet". */
    public String getDesc(SessionTypeEnum sessionTypeEnum, String targetId) {
        String me = DemoCache.getAccount();
        // With no logged-in account both flags are false, so the last branch is taken.
        boolean iOpened = me != null && me.equals(openAccount);
        boolean iSent = me != null && me.equals(sendAccount);
        // Both flags true means the account opened its own packet; this is checked first because
        // that case also passes each single test.
        if (iOpened && iSent) {
            return DemoCache.getContext().getString(R.string.nim_redpacket_opened_own);
        } else if (iOpened) {
            return DemoCache.getContext().getString(R.string.nim_redpacket_opened_other, UserInfoHelper.getUserName(sendAccount));
        } else {
            return DemoCache.getContext().getString(R.string.nim_redpacket_opened_mine, UserInfoHelper.getUserName(openAccount));
        }
    }

    @Override
    protected void parseData(JSONObject data) {
        sendAccount = data.getString(KEY_SEND);
        openAccount = data.getString(KEY_OPEN);
        redPacketId = data.getString(KEY_RP_ID);
        // A missing flag reads as false.
        isRpGetDone = data.getBooleanValue(KEY_DONE);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_SEND, sendAccount);
        data.put(KEY_OPEN, openAccount);
        data.put(KEY_RP_ID, redPacketId);
        data.put(KEY_DONE, isRpGetDone);
        return data;
    }
}
