/*
 * Keeps, in static fields, what the current user may see in one encrypted team: whether the member
 * count and the member list are visible, and whether the user is owner or manager.
 * setTeamNumberVisible loads all three for a team id and the getters read them. A getter called
 * before any load returns false, and each load overwrites the values left by the previous team.
 */
package com.netease.nim.uikit.business.session.helper;

import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.message.data.vo.TeamExtension;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

//加密群配置
public class TeamSecretConfigHelper {
    private static boolean isTeamNumberVisible;
    private static boolean isTeamMemberVisible;
    private static boolean isOwnerOrManager;

    private static final String TAG = "TeamSecretConfigHelper";

    public static boolean isOwnerOrManager() {
        return isOwnerOrManager;
    }

    public static boolean isTeamMemberVisible() {
        return isTeamMemberVisible;
    }

    public static boolean isTeamNumberVisible() {
        return isTeamNumberVisible;
    }


    public static void setTeamNumberVisible(String teamId) {
        TeamExtension teamExtension = TeamHelper.getTeamExtension(teamId);
        if (teamExtension != null) {
            isTeamNumberVisible = teamExtension.isTeamNumberVisible();
            isTeamMemberVisible = teamExtension.isTeamMemberVisible();
            Blog.i(TAG, teamExtension.toString());
        } else {
            // With no team extension, both visibilities default to true, so a team without
            // extension data shows everything.
            isTeamNumberVisible = true;
            isTeamMemberVisible = true;
            Blog.i(TAG, "teamExtension is null isTeamNumberVisible=true,isTeamMemberVisible=true");
        }
        TeamMember teamMember = NIMClient.getService(TeamService.class)
                .queryTeamMemberBlock(teamId, NimUIKit.getAccount());
        if (teamMember != null) {
            isOwnerOrManager = teamMember.getType() == TeamMemberType.Owner || teamMember.getType() == TeamMemberType.Manager;
        } else {
            // No membership record for the current account means no owner or manager rights.
            isOwnerOrManager = false;
        }
    }
}
