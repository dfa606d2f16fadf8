// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TeamRec implements Team {
    final String id;
    String name = "";
    String icon;
    String announcement;
    String introduce;
    String creator;
    String extension;
    String extServer;
    long createTime;
    boolean allMute;
    boolean dismissed;
    TeamInviteModeEnum inviteMode = TeamInviteModeEnum.All;
    TeamUpdateModeEnum updateMode = TeamUpdateModeEnum.All;
    final Map<String, MemberRec> members = new LinkedHashMap<>();
    final Map<String, TeamMessageNotifyTypeEnum> notify = new HashMap<>();

    TeamRec(String id) { this.id = id; }

    MemberRec member(String account) {
        MemberRec m = account == null ? null : members.get(account);
        return m != null && m.inTeam ? m : null;
    }

    boolean isManager(String account) {
        MemberRec m = member(account);
        return m != null && m.type != TeamMemberType.Normal;
    }

    @Override public String getId() { return id; }

    @Override public String getName() { return name; }

    @Override public String getIcon() { return icon; }

    @Override public String getAnnouncement() { return announcement; }

    @Override public String getIntroduce() { return introduce; }

    @Override public String getCreator() { return creator; }

    @Override public int getMemberCount() {
        int n = 0;
        for (MemberRec m : members.values()) if (m.inTeam) n++;
        return n;
    }

    @Override public String getExtension() { return extension; }

    @Override public String getExtServer() { return extServer; }

    @Override public long getCreateTime() { return createTime; }

    @Override public boolean isMyTeam() { return !dismissed && member(Store.current) != null; }

    @Override public boolean isAllMute() { return allMute; }

    @Override public TeamInviteModeEnum getTeamInviteMode() { return inviteMode; }

    @Override public TeamUpdateModeEnum getTeamUpdateMode() { return updateMode; }

    @Override public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        TeamMessageNotifyTypeEnum t = notify.get(Store.current);
        return t == null ? TeamMessageNotifyTypeEnum.All : t;
    }

    @Override public String toString() { return "Team{" + id + " '" + name + "' " + getMemberCount() + " members}"; }

    public static final class MemberRec implements TeamMember {
        final String tid;
        final String account;
        TeamMemberType type = TeamMemberType.Normal;
        String teamNick;
        Map<String, Object> extension;
        boolean inTeam = true;
        boolean mute;
        final long joinTime = Store.now();

        MemberRec(String tid, String account, TeamMemberType type) {
            this.tid = tid;
            this.account = account;
            this.type = type;
        }

        @Override public String getTid() { return tid; }

        @Override public String getAccount() { return account; }

        @Override public TeamMemberType getType() { return type; }

        @Override public String getTeamNick() { return teamNick; }

        @Override public Map<String, Object> getExtension() { return extension; }

        @Override public boolean isInTeam() { return inTeam; }

        @Override public boolean isMute() { return mute; }

        @Override public long getJoinTime() { return joinTime; }
    }
}
