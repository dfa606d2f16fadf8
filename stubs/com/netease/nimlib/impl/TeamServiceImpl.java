// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Teams with owner/manager/normal members. Every change sends a team notification message into the
 * team's session and fires the team observers for the logged-in account. The static methods take the
 * acting account, so {@code StandInIM} can act as another member.
 */
public final class TeamServiceImpl implements TeamService, TeamServiceObserver {
    static final String TEAM_UPDATE = "team.update", TEAM_REMOVE = "team.remove", MEMBER_UPDATE = "team.memberUpdate",
            MEMBER_REMOVE = "team.memberRemove";
    private static int nextId = 10001;

    private static String me() { return Store.current; }

    // ---- acting as any account -----------------------------------------------------------------

    public static TeamRec create(String owner, Map<TeamFieldEnum, ? extends Serializable> fields, List<String> members) {
        TeamRec t;
        synchronized (Store.LOCK) {
            // Team ids come from a counter that starts at 10001 and restarts with each process,
            // while in the SDK the server assigns them.
            t = new TeamRec(String.valueOf(nextId++));
            t.creator = owner;
            t.createTime = Store.now();
            if (fields != null) for (Map.Entry<TeamFieldEnum, ? extends Serializable> e : fields.entrySet()) set(t, e.getKey(), e.getValue());
            Store.teams.put(t.id, t);
            t.members.put(owner, new TeamRec.MemberRec(t.id, owner, TeamMemberType.Owner));
            List<String> added = new ArrayList<>();
            if (members != null) for (String a : members) {
                if (a != null && !a.equals(owner) && !t.members.containsKey(a)) {
                    t.members.put(a, new TeamRec.MemberRec(t.id, a, TeamMemberType.Normal));
                    added.add(a);
                }
            }
            Store.user(owner);
            changed(t, new ArrayList<>(t.members.values()), null);
            notice(owner, t, new MemberChangeAttachment(NotificationType.InviteMember, added));
        }
        return t;
    }

    public static int addMembers(String by, String teamId, List<String> accounts) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            int err = check(t, by, t != null && t.inviteMode == TeamInviteModeEnum.Manager);
            if (err != 0) return err;
            List<String> added = new ArrayList<>();
            List<TeamMember> changedMembers = new ArrayList<>();
            for (String a : accounts) {
                if (t.member(a) != null) continue;
                TeamRec.MemberRec m = new TeamRec.MemberRec(t.id, a, TeamMemberType.Normal);
                t.members.put(a, m);
                added.add(a);
                changedMembers.add(m);
            }
            if (added.isEmpty()) return 0;
            changed(t, changedMembers, null);
            notice(by, t, new MemberChangeAttachment(NotificationType.InviteMember, added));
            return 0;
        }
    }

    /** Kick (by a manager) or leave (by oneself). */
    public static int removeMembers(String by, String teamId, List<String> accounts, boolean leave) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            int err = check(t, by, !leave);
            if (err != 0) return err;
            if (leave && t.member(by).type == TeamMemberType.Owner) return Store.ERR_NO_PERMISSION;
            List<TeamMember> removed = new ArrayList<>();
            for (String a : accounts) {
                TeamRec.MemberRec m = t.member(a);
                if (m == null) continue;
                if (!leave && (m.type == TeamMemberType.Owner || (m.type == TeamMemberType.Manager
                        && t.member(by).type != TeamMemberType.Owner))) return Store.ERR_NO_PERMISSION;
                removed.add(m);
            }
            List<String> ids = new ArrayList<>();
            for (TeamMember m : removed) ids.add(m.getAccount());
            notice(by, t, leave ? new MemberChangeAttachment(NotificationType.LeaveTeam, Collections.singletonList(by))
                    : new MemberChangeAttachment(NotificationType.KickMember, ids));
            for (TeamMember m : removed) ((TeamRec.MemberRec) m).inTeam = false;
            changed(t, null, removed);
            return 0;
        }
    }

    static int dismiss(String by, String teamId) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            int err = check(t, by, true);
            if (err != 0) return err;
            if (t.member(by).type != TeamMemberType.Owner) return Store.ERR_NO_PERMISSION;
            notice(by, t, new NotificationAttachment(NotificationType.DismissTeam));
            List<TeamMember> removed = new ArrayList<>();
            for (TeamRec.MemberRec m : t.members.values()) {
                if (m.inTeam) removed.add(m);
            }
            t.dismissed = true;
            for (TeamMember m : removed) ((TeamRec.MemberRec) m).inTeam = false;
            changed(t, null, removed);
            return 0;
        }
    }

    static int setManagers(String by, String teamId, List<String> accounts, boolean manager, List<TeamMember> out) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            int err = check(t, by, true);
            if (err != 0) return err;
            if (t.member(by).type != TeamMemberType.Owner) return Store.ERR_NO_PERMISSION;
            for (String a : accounts) {
                TeamRec.MemberRec m = t.member(a);
                if (m == null || m.type == TeamMemberType.Owner) continue;
                m.type = manager ? TeamMemberType.Manager : TeamMemberType.Normal;
                out.add(m);
            }
            changed(t, out, null);
            notice(by, t, new MemberChangeAttachment(manager ? NotificationType.AddTeamManager : NotificationType.RemoveTeamManager, accounts));
            return 0;
        }
    }

    static int transfer(String by, String teamId, String account, boolean quit, List<TeamMember> out) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            int err = check(t, by, true);
            if (err != 0) return err;
            TeamRec.MemberRec owner = t.member(by);
            TeamRec.MemberRec next = t.member(account);
            if (owner.type != TeamMemberType.Owner || next == null) return Store.ERR_NO_PERMISSION;
            owner.type = TeamMemberType.Normal;
            next.type = TeamMemberType.Owner;
            t.creator = account;
            out.add(owner);
            out.add(next);
            changed(t, out, null);
            notice(by, t, new MemberChangeAttachment(NotificationType.TransferOwner, Collections.singletonList(account)));
        }
        return quit ? removeMembers(by, teamId, Collections.singletonList(by), true) : 0;
    }

    static int update(String by, String teamId, Map<TeamFieldEnum, ?> fields) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            int err = check(t, by, t != null && t.updateMode == TeamUpdateModeEnum.Manager
                    || fields.containsKey(TeamFieldEnum.InviteMode) || fields.containsKey(TeamFieldEnum.TeamUpdateMode)
                    || fields.containsKey(TeamFieldEnum.AllMute));
            if (err != 0) return err;
            Map<TeamFieldEnum, Object> done = new LinkedHashMap<>();
            for (Map.Entry<TeamFieldEnum, ?> e : fields.entrySet()) {
                set(t, e.getKey(), e.getValue());
                done.put(e.getKey(), e.getValue());
            }
            changed(t, null, null);
            notice(by, t, new UpdateTeamAttachment(done));
            return 0;
        }
    }

    static int muteMember(String by, String teamId, String account, boolean mute) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            int err = check(t, by, true);
            if (err != 0) return err;
            TeamRec.MemberRec m = t.member(account);
            if (m == null) return Store.ERR_NOT_IN_TEAM;
            m.mute = mute;
            changed(t, Collections.singletonList(m), null);
            notice(by, t, new MemberChangeAttachment(NotificationType.MuteTeamMember, Collections.singletonList(account)));
            return 0;
        }
    }

    /** The server's own extension of a team (the app's backend sets it; members see it in getExtServer()). */
    public static void setExtServer(String teamId, String extServer) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            if (t == null) return;
            t.extServer = extServer;
            changed(t, null, null);
        }
    }

    /** The accounts in a team now (none for an unknown team). */
    public static List<String> members(String teamId) {
        List<String> out = new ArrayList<>();
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            if (t != null) for (TeamRec.MemberRec m : t.members.values()) if (m.inTeam) out.add(m.getAccount());
        }
        return out;
    }

    private static void set(TeamRec t, TeamFieldEnum f, Object v) {
        String s = v == null ? null : String.valueOf(v);
        switch (f) {
            case Name: t.name = s == null ? "" : s; break;
            case ICON: t.icon = s; break;
            case Introduce: t.introduce = s; break;
            case Announcement: t.announcement = s; break;
            case Extension: t.extension = s; break;
            case InviteMode: t.inviteMode = v instanceof TeamInviteModeEnum ? (TeamInviteModeEnum) v : TeamInviteModeEnum.valueOf(s); break;
            case TeamUpdateMode: t.updateMode = v instanceof TeamUpdateModeEnum ? (TeamUpdateModeEnum) v : TeamUpdateModeEnum.valueOf(s); break;
            case AllMute: t.allMute = Boolean.parseBoolean(s); break;
        }
    }

    private static int check(TeamRec t, String by, boolean needManager) {
        if (by == null) return Store.ERR_UNAUTHORIZED;
        if (t == null || t.dismissed) return Store.ERR_TEAM_NOT_EXIST;
        if (t.member(by) == null) return Store.ERR_NOT_IN_TEAM;
        if (needManager && !t.isManager(by)) return Store.ERR_NO_PERMISSION;
        return 0;
    }

    private static void notice(String by, TeamRec t, NotificationAttachment att) {
        MessageImpl m = new MessageImpl(t.id, SessionTypeEnum.Team, MsgTypeEnum.notification);
        m.attachment = att;
        m.content = describe(by, t, att);
        Store.send(by, m);
        // the team's notice reaches every member, the one who made the change too
        if (Store.isMe(by)) Store.fire(MsgServiceImpl.RECEIVE, new ArrayList<IMMessage>(Collections.singletonList(m)));
    }

    /** The text a member reads for a change (the chat's notice row shows the message's content), from the team as changed. */
    private static String describe(String by, TeamRec t, NotificationAttachment att) {
        String who = Store.nameOf(by);
        List<String> names = new ArrayList<>();
        if (att instanceof MemberChangeAttachment) for (String a : ((MemberChangeAttachment) att).getTargets()) names.add(Store.nameOf(a));
        String targets = String.join("、", names);
        switch (att.getType()) {
            case InviteMember: return who + " 邀请 " + targets + " 加入群聊";
            case KickMember: return who + " 将 " + targets + " 移出群聊";
            case LeaveTeam: return who + " 退出了群聊";
            case DismissTeam: return who + " 解散了群聊";
            case TransferOwner: return who + " 将群主转让给 " + targets;
            case AddTeamManager: return who + " 将 " + targets + " 设为管理员";
            case RemoveTeamManager: return who + " 取消了 " + targets + " 的管理员身份";
            case MuteTeamMember:
                TeamRec.MemberRec muted = t.member(((MemberChangeAttachment) att).getTargets().get(0));
                return muted != null && muted.mute ? who + " 将 " + targets + " 禁言" : who + " 解除了 " + targets + " 的禁言";
            case UpdateTeam:
                Map<TeamFieldEnum, Object> fields = ((UpdateTeamAttachment) att).getUpdatedFields();
                List<String> what = new ArrayList<>();
                for (Map.Entry<TeamFieldEnum, Object> e : fields.entrySet()) {
                    switch (e.getKey()) {
                        case Name: what.add("将群名称改为 " + e.getValue()); break;
                        case Introduce: what.add("将群昵称改为 " + e.getValue()); break; // the info screen's 群昵称 row edits Introduce
                        case Announcement: what.add("更新了群公告"); break;
                        case ICON: what.add("更换了群头像"); break;
                        case Extension: if (fields.size() == 1) what.add("修改了群设置"); break;
                        case InviteMode: what.add(t.inviteMode == TeamInviteModeEnum.Manager ? "设置仅群主和管理员可邀请成员" : "设置所有人可邀请成员"); break;
                        case TeamUpdateMode: what.add(t.updateMode == TeamUpdateModeEnum.Manager ? "设置仅群主和管理员可修改群资料" : "设置所有人可修改群资料"); break;
                        case AllMute: what.add(t.allMute ? "开启了全员禁言" : "关闭了全员禁言"); break;
                    }
                }
                return what.isEmpty() ? "" : who + " " + String.join("，", what);
            default: return "";
        }
    }

    /** Fires the observers of the logged-in account if it is (or was just) in the team. */
    private static void changed(TeamRec t, List<? extends TeamMember> updated, List<TeamMember> removed) {
        String me = me();
        if (me == null || !t.members.containsKey(me)) return;
        TeamRec.MemberRec mine = t.members.get(me);
        if (mine.inTeam) Store.fire(TEAM_UPDATE, new ArrayList<Team>(Collections.singletonList(t)));
        if (updated != null && !updated.isEmpty()) Store.fire(MEMBER_UPDATE, new ArrayList<TeamMember>(updated));
        if (removed != null && !removed.isEmpty()) {
            Store.fire(MEMBER_REMOVE, new ArrayList<>(removed));
            if (removed.contains(mine)) Store.fire(TEAM_REMOVE, t);
        }
    }

    private static Future<Void> result(int err) { return err == 0 ? Future.ok(null) : Future.fail(err); }

    // ---- TeamService for the logged-in account -------------------------------------------------

    @Override public InvocationFuture<Team> createTeam(Map<TeamFieldEnum, Serializable> fields, String postscript, List<String> members) {
        // The postscript argument is ignored here. In the SDK it is sent along with the
        // invitations to the listed members.
        if (me() == null) return Future.fail(Store.ERR_UNAUTHORIZED);
        return Future.ok(create(me(), fields, members));
    }

    @Override public InvocationFuture<Team> queryTeam(String teamId) {
        Team t = queryTeamBlock(teamId);
        return t != null ? Future.ok(t) : Future.fail(Store.ERR_TEAM_NOT_EXIST);
    }

    @Override public Team queryTeamBlock(String teamId) {
        synchronized (Store.LOCK) {
            return Store.teams.get(teamId);
        }
    }

    @Override public InvocationFuture<List<Team>> queryTeamList() { return Future.ok(queryTeamListBlock()); }

    @Override public List<Team> queryTeamListBlock() {
        synchronized (Store.LOCK) {
            List<Team> out = new ArrayList<>();
            for (TeamRec t : Store.teams.values()) if (t.isMyTeam()) out.add(t);
            return out;
        }
    }

    @Override public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            if (t == null) return Future.fail(Store.ERR_TEAM_NOT_EXIST);
            List<TeamMember> out = new ArrayList<>();
            for (TeamRec.MemberRec m : t.members.values()) if (m.inTeam) out.add(m);
            return Future.ok(out);
        }
    }

    @Override public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        TeamMember m = queryTeamMemberBlock(teamId, account);
        return m != null ? Future.ok(m) : Future.fail(Store.ERR_NOT_IN_TEAM);
    }

    @Override public TeamMember queryTeamMemberBlock(String teamId, String account) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            return t == null ? null : t.members.get(account);
        }
    }

    @Override public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        int err = addMembers(me(), teamId, accounts);
        // On success this always resolves with an empty list. In the SDK that list holds the
        // accounts that could not be added.
        return err == 0 ? Future.ok(new ArrayList<>()) : Future.fail(err);
    }

    @Override public InvocationFuture<Void> removeMember(String teamId, String account) {
        return removeMembers(teamId, Collections.singletonList(account));
    }

    @Override public InvocationFuture<Void> removeMembers(String teamId, List<String> accounts) {
        return result(removeMembers(me(), teamId, accounts, false));
    }

    @Override public InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts) {
        List<TeamMember> out = new ArrayList<>();
        int err = setManagers(me(), teamId, accounts, true, out);
        return err == 0 ? Future.ok(out) : Future.fail(err);
    }

    @Override public InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> accounts) {
        List<TeamMember> out = new ArrayList<>();
        int err = setManagers(me(), teamId, accounts, false, out);
        return err == 0 ? Future.ok(out) : Future.fail(err);
    }

    @Override public InvocationFuture<List<TeamMember>> transferTeam(String teamId, String account, boolean quit) {
        List<TeamMember> out = new ArrayList<>();
        int err = transfer(me(), teamId, account, quit, out);
        return err == 0 ? Future.ok(out) : Future.fail(err);
    }

    @Override public InvocationFuture<Void> quitTeam(String teamId) {
        return result(removeMembers(me(), teamId, Collections.singletonList(me()), true));
    }

    @Override public InvocationFuture<Void> dismissTeam(String teamId) { return result(dismiss(me(), teamId)); }

    @Override public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Object value) {
        return result(update(me(), teamId, Collections.singletonMap(field, value)));
    }

    @Override public InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields) {
        return result(update(me(), teamId, fields));
    }

    @Override public InvocationFuture<Void> updateMyMemberExtension(String teamId, Map<String, Object> extension) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            TeamRec.MemberRec m = t == null ? null : t.member(me());
            if (m == null) return Future.fail(Store.ERR_NOT_IN_TEAM);
            m.extension = extension == null ? null : new HashMap<>(extension);
            changed(t, Collections.singletonList(m), null);
            return Future.ok(null);
        }
    }

    @Override public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        synchronized (Store.LOCK) {
            TeamRec t = Store.teams.get(teamId);
            if (t == null || t.member(me()) == null) return Future.fail(Store.ERR_NOT_IN_TEAM);
            t.notify.put(me(), notifyType);
            changed(t, null, null);
            return Future.ok(null);
        }
    }

    @Override public InvocationFuture<Void> muteTeamMember(String teamId, String account, boolean mute) {
        return result(muteMember(me(), teamId, account, mute));
    }

    @Override public InvocationFuture<Void> muteAllTeamMember(String teamId, boolean mute) {
        return result(update(me(), teamId, Collections.singletonMap(TeamFieldEnum.AllMute, mute)));
    }

    @Override public void sendTeamMessageReceipt(IMMessage message) {
        if (me() != null) Store.teamAck(me(), message.getUuid());
    }

    @Override public void refreshTeamMessageReceipt(List<IMMessage> messages) {
        synchronized (Store.LOCK) {
            List<TeamMessageReceipt> out = new ArrayList<>();
            for (IMMessage m : messages) {
                if (m.getSessionType() != SessionTypeEnum.Team || !m.needMsgAck()) continue;
                List<String>[] l = Store.ackLists(m);
                out.add(new TeamMessageReceipt(m.getUuid(), l[0].size(), l[1].size(), null));
            }
            if (!out.isEmpty()) Store.fire(MsgServiceImpl.TEAM_RECEIPT, out);
        }
    }

    @Override public InvocationFuture<TeamMsgAckInfo> fetchTeamMessageReceiptDetail(IMMessage message) {
        synchronized (Store.LOCK) {
            List<String>[] l = Store.ackLists(message);
            return Future.ok(new TeamMsgAckInfo(message.getSessionId(), message.getUuid(), l[0], l[1]));
        }
    }

    // ---- observers -----------------------------------------------------------------------------

    @Override public void observeTeamUpdate(Observer<List<Team>> o, boolean r) { Store.observe(TEAM_UPDATE, o, r); }

    @Override public void observeTeamRemove(Observer<Team> o, boolean r) { Store.observe(TEAM_REMOVE, o, r); }

    @Override public void observeMemberUpdate(Observer<List<TeamMember>> o, boolean r) { Store.observe(MEMBER_UPDATE, o, r); }

    @Override public void observeMemberRemove(Observer<List<TeamMember>> o, boolean r) { Store.observe(MEMBER_REMOVE, o, r); }
}
