/*
 * Picks the revoke tip from who revoked the message: the logged-in user, the other side of a
 * one-to-one chat, or a named person in any other session.
 */
package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * The tip left where a message was revoked: "你撤回了一条消息", "对方撤回了一条消息" or
 * "<name> 撤回了一条消息".
 */
public class MessageRevokeTip {

    public static String getRevokeTipContent(IMMessage item, String revokeAccount) {
        String fromAccount = item.getFromAccount();
        // When the revoker differs from the sender, the revoker is the one named; a null revoker
        // leaves the sender in place.
        if (revokeAccount != null && !revokeAccount.equals(fromAccount)) {
            fromAccount = revokeAccount;
        }
        if (fromAccount != null && fromAccount.equals(NimUIKit.getAccount())) {
            return "你撤回了一条消息";
        }
        if (item.getSessionType() == SessionTypeEnum.P2P) {
            return "对方撤回了一条消息";
        }
        // Team sessions use the member's display name within that team; other sessions that are
        // not one-to-one use the plain user name.
        String name = item.getSessionType() == SessionTypeEnum.Team
                ? TeamHelper.getTeamMemberDisplayName(item.getSessionId(), fromAccount)
                : UserInfoHelper.getUserName(fromAccount);
        return name + " 撤回了一条消息";
    }
}
