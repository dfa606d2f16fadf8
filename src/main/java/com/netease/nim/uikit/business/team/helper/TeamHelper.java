package com.netease.nim.uikit.business.team.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.ixtavan.ei.message.data.vo.TeamExtension;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;
import java.util.Map;

/**
 * Team names, member names and roles, and the team's extensions.
 */
public class TeamHelper {

    public static String getTeamName(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        return team == null || TextUtils.isEmpty(team.getName()) ? teamId : team.getName();
    }

    /** The member's nick in the team, or null. */
    public static String getTeamNick(String tid, String account) {
        TeamMember member = NimUIKit.getTeamProvider().getTeamMember(tid, account);
        if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
        }
        return null;
    }

    /** "我" for the signed-in account, else the team nick or the user's name. */
    public static String getTeamMemberDisplayName(String tid, String account) {
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return "我";
        }
        return getDisplayNameWithoutMe(tid, account);
    }

    /** The team nick, else the user's name (also for the signed-in account). */
    public static String getDisplayNameWithoutMe(String tid, String account) {
        String nick = getTeamNick(tid, account);
        return nick != null ? nick : UserInfoHelper.getUserName(account);
    }

    /** The name an @-mention shows. */
    public static String getAitName(String tid, String account) {
        return getDisplayNameWithoutMe(tid, account);
    }

    public static boolean isTeamOwner(String tid, String account) {
        TeamMember member = NimUIKit.getTeamProvider().getTeamMember(tid, account);
        return member != null && member.getType() == TeamMemberType.Owner;
    }

    public static boolean isTeamManager(String tid, String account) {
        TeamMember member = NimUIKit.getTeamProvider().getTeamMember(tid, account);
        return member != null && member.getType() == TeamMemberType.Manager;
    }

    public static boolean isTeamOwnerOrManager(String tid, String account) {
        return isTeamOwner(tid, account) || isTeamManager(tid, account);
    }

    /** The signed-in user may manage the team (owner or manager). */
    public static boolean isEnableManageTeamMySelf(String tid) {
        return isTeamOwnerOrManager(tid, NimUIKit.getAccount());
    }

    /** The team's client extension (history visibility...) as a map, or null. */
    public static Map<String, Object> parseTeamExtension(Team team) {
        if (team == null || TextUtils.isEmpty(team.getExtension())) {
            return null;
        }
        try {
            return JSON.parseObject(team.getExtension());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The team's server extension (point, receipt, robot, visibility), or null. */
    public static TeamExtension getTeamExtension(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null || TextUtils.isEmpty(team.getExtServer())) {
            return null;
        }
        try {
            return new Gson().fromJson(team.getExtServer(), TeamExtension.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Managers changed on the server: the cached members of the team are fetched again. */
    public static void updateTeamManagerExtension(String teamId, List<String> accounts, boolean isAdd) {
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, null);
    }
}
