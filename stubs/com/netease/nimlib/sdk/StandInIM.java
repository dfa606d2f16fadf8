// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.impl.AuthServiceImpl;
import com.netease.nimlib.impl.MsgServiceImpl;
import com.netease.nimlib.impl.Store;
import com.netease.nimlib.impl.TeamServiceImpl;
import com.netease.nimlib.impl.UserRec;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test and demo entry of the in-memory IM (not part of the real SDK; the app never calls it): lets
 * other accounts exist and act, so messages, teams and receipts reach the logged-in user through the
 * same paths (store, recent contacts, observers on the main looper) as real traffic.
 */
public final class StandInIM {
    private StandInIM() {}

    /** Files (uploads, downloads) go under this context's files dir; NIMClient.init calls it. */
    public static void attach(Context context) { Store.init(context); }

    /** Forgets all accounts, messages and teams (observers stay registered). */
    public static void reset() { Store.reset(); }

    public static String loggedInAccount() { return Store.current; }

    public static void registerAccount(String account, String name, String avatar) {
        UserRec u = Store.user(account);
        u.name = name == null ? account : name;
        u.avatar = avatar;
    }

    /** {@code from} sends a P2P text to {@code to}; returns the sender's copy (delivery happens on the main looper). */
    public static IMMessage sendText(String from, String to, String text) {
        return send(from, MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, text));
    }

    public static IMMessage sendTeamText(String from, String teamId, String text) {
        return send(from, MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, text));
    }

    /** {@code from} sends any MessageBuilder-made message (its session id is the receiver or the team). */
    public static IMMessage send(String from, IMMessage message) {
        Store.send(from, (com.netease.nimlib.impl.MessageImpl) message);
        return message;
    }

    /** The IM server sends for {@code from} (its server API) to {@code to} alone of the session's members: {@code from}'s own observer hears it too. */
    public static IMMessage serverSend(String from, IMMessage message, List<String> to) {
        Store.send(from, (com.netease.nimlib.impl.MessageImpl) message, to);
        return message;
    }

    /** {@code owner} creates a team named {@code name} with {@code members}; returns it (team id = getId()). */
    public static Team createTeam(String owner, String name, List<String> members) {
        return TeamServiceImpl.create(owner, Collections.<TeamFieldEnum, Serializable>singletonMap(TeamFieldEnum.Name, name), members);
    }

    /** The app's backend sets a team's server extension (e.g. {"receipt":1}: members report read receipts). */
    public static void setTeamServerExtension(String teamId, String json) { TeamServiceImpl.setExtServer(teamId, json); }

    /** The accounts in a team now, as the servers know them. */
    public static List<String> teamMembers(String teamId) { return TeamServiceImpl.members(teamId); }

    /** Returns 200 or an error code (no permission, not in team...). */
    public static int addTeamMembers(String by, String teamId, List<String> accounts) {
        int err = TeamServiceImpl.addMembers(by, teamId, accounts);
        return err == 0 ? ResponseCode.RES_SUCCESS : err;
    }

    public static int removeTeamMember(String by, String teamId, String account) {
        int err = TeamServiceImpl.removeMembers(by, teamId, Collections.singletonList(account), false);
        return err == 0 ? ResponseCode.RES_SUCCESS : err;
    }

    /** {@code reader} has read everything {@code peer} sent it so far (P2P read receipt). */
    public static void readReceipt(String reader, String peer) { Store.p2pReceipt(reader, peer, Long.MAX_VALUE); }

    /** {@code account} acknowledges a team message sent with setMsgAck(). */
    public static void ackTeamMessage(String account, String uuid) { Store.teamAck(account, uuid); }

    public static int revoke(String by, String uuid) {
        int err = Store.revoke(by, uuid);
        return err == 0 ? ResponseCode.RES_SUCCESS : err;
    }

    /** The IM server revokes the message for {@code by} (its server API): {@code by}'s own observer hears it too. */
    public static int serverRevoke(String by, String uuid) {
        int err = Store.revoke(by, uuid, true);
        return err == 0 ? ResponseCode.RES_SUCCESS : err;
    }

    public static void addQuickComment(String by, String uuid, long replyType) {
        IMMessage m = Store.find(by, uuid);
        if (m != null) MsgServiceImpl.comment(by, m, replyType, null, true);
    }

    public static void sendCustomNotification(String from, String to, SessionTypeEnum type, String content) {
        CustomNotification n = new CustomNotification();
        n.setSessionId(to);
        n.setSessionType(type);
        n.setContent(content);
        MsgServiceImpl.sendNotification(from, n);
    }

    /** Reports the logged-in account as also online on another client ({@code clientType < 0}: on no other client). */
    public static void setOtherClientOnline(final int clientType, final String customTag) {
        List<OnlineClient> clients = new ArrayList<>();
        if (clientType >= 0) {
            clients.add(new OnlineClient() {
                @Override public int getClientType() { return clientType; }

                @Override public String getCustomTag() { return customTag; }
            });
        }
        Store.fire(AuthServiceImpl.CLIENTS, clients);
    }
}
