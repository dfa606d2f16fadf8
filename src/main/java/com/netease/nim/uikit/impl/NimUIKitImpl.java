/*
 * Holds the chat UI's process-wide state in static fields. The first init creates the default user
 * and team providers and registers the IM observers for team, member and recent-session changes.
 * Later calls replace only the context and options. setAccount fills the user info cache for the
 * signed-in account, and logout clears it. Team and member events update the team provider,
 * request any missing user infos and are passed on to the lazily created TeamChangedObservable.
 */
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.robot.RobotInfoProvider;
import com.netease.nim.uikit.api.model.session.MsgForwardFilter;
import com.netease.nim.uikit.api.model.session.MsgRevokeFilter;
import com.netease.nim.uikit.api.model.superteam.ISuperTeamProvider;
import com.netease.nim.uikit.api.model.team.ITeamProvider;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.impl.provider.DefaultTeamProvider;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat UI's state: context, options, the signed-in account, providers and observables. Team
 * and member changes of the IM reach the team observables from here.
 */
public final class NimUIKitImpl {

    private static Context context;
    private static UIKitOptions options = new UIKitOptions();
    private static String account;
    /**
     * Volatile, so a thread that polls isInitComplete sees the flag set at the end of init without
     * taking the lock.
     */
    private static volatile boolean initComplete;

    private static DefaultUserInfoProvider<?> userInfoProvider;
    private static DefaultTeamProvider teamProvider;
    private static UserInfoObservable userInfoObservable;
    private static TeamChangedObservable teamChangedObservable;
    private static CustomPushContentProvider customPushContentProvider;

    /** IM robots; the app's accounts have none (its team robots come from the backend). */
    private static final RobotInfoProvider robotInfoProvider = account -> null;
    /** Super teams are not used by the app. */
    private static final ISuperTeamProvider superTeamProvider = teamId -> null;
    /**
     * Both filters answer false for every message.
     */
    private static final MsgRevokeFilter msgRevokeFilter = message -> false;
    private static final MsgForwardFilter msgForwardFilter = message -> false;

    /**
     * Each of these forwards one IM team event to the team observable. They are registered in
     * init, only when the providers are first created.
     */
    private static final Observer<List<Team>> teamUpdateObserver = teams -> getTeamChangedObservable().notifyTeamDataUpdate(teams);
    private static final Observer<Team> teamRemoveObserver = team -> getTeamChangedObservable().notifyTeamDataRemove(team);
    /**
     * The team provider gets the members first, then infos for their accounts are requested, and
     * only then are observers told, so listeners run after the provider has the update.
     */
    private static final Observer<List<TeamMember>> memberUpdateObserver = members -> {
        teamProvider.onMembersUpdated(members);
        cacheUserInfos(members, null);
        getTeamChangedObservable().notifyTeamMemberDataUpdate(members);
    };
    /**
     * Removed members leave the provider before observers are told; no user info is fetched or
     * dropped here.
     */
    private static final Observer<List<TeamMember>> memberRemoveObserver = members -> {
        teamProvider.onMembersRemoved(members);
        getTeamChangedObservable().notifyTeamMemberRemove(members);
    };

    private NimUIKitImpl() {
    }

    public static synchronized void init(Context context, UIKitOptions options) {
        // Keeps the application context rather than the caller's, because the context lives in a
        // static field.
        NimUIKitImpl.context = context.getApplicationContext();
        NimUIKitImpl.options = options == null ? new UIKitOptions() : options;
        // Guard that makes repeated init calls register each observer only once.
        if (userInfoProvider == null) {
            userInfoProvider = new DefaultUserInfoProvider<>();
            teamProvider = new DefaultTeamProvider();
            TeamServiceObserver observer = NIMClient.getService(TeamServiceObserver.class);
            observer.observeTeamUpdate(teamUpdateObserver, true);
            observer.observeTeamRemove(teamRemoveObserver, true);
            observer.observeMemberUpdate(memberUpdateObserver, true);
            observer.observeMemberRemove(memberRemoveObserver, true);
            // Each recent-session change is passed to cacheUserInfos, which requests infos for the
            // person-session accounts.
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        }
        initComplete = true;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    public static Context getContext() {
        return context;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKitImpl.account = account;
        // Before init the provider is null and no cache is built, so setAccount must follow init.
        if (account != null && userInfoProvider != null) {
            buildUserInfoCache(account);
        }
    }

    /**
     * Assigned when the class loads, before init can run, even though it is declared after the
     * methods that use it.
     */
    private static final Observer<List<RecentContact>> recentObserver = recents -> cacheUserInfos(null, recents);

    /**
     * As the IM holds them from the login sync: the user infos of the signed-in account, of its
     * person sessions and of its teams' members (those not cached yet are fetched).
     */
    private static void buildUserInfoCache(String account) {
        // Asks for the own account on its own first, then for each person session's contact from
        // the blocking recent-session query.
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        userInfoProvider.getUserInfo(accounts);
        cacheUserInfos(null, NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        // Starts one asynchronous member query per team, so 5 teams give 5 queries. Each answer
        // goes to cacheUserInfos whatever its code, and a null member list is skipped there.
        for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            NIMClient.getService(TeamService.class).queryMemberList(team.getId()).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                @Override
                public void onResult(int code, List<TeamMember> members, Throwable exception) {
                    cacheUserInfos(members, null);
                }
            });
        }
    }

    /** Fetches the infos, not cached yet, of the members' and the person sessions' accounts. */
    private static void cacheUserInfos(List<TeamMember> members, List<RecentContact> recents) {
        // Every member counts, but of the recent sessions only P2P ones do. For example, 3 members
        // plus recents [P2P a, Team t] ask for 4 accounts, and duplicates are not removed.
        List<String> accounts = new ArrayList<>();
        if (members != null) {
            for (TeamMember member : members) {
                accounts.add(member.getAccount());
            }
        }
        if (recents != null) {
            for (RecentContact recent : recents) {
                if (recent.getSessionType() == SessionTypeEnum.P2P) {
                    accounts.add(recent.getContactId());
                }
            }
        }
        // Nothing is requested for an empty list, or before init has created the provider.
        if (!accounts.isEmpty() && userInfoProvider != null) {
            userInfoProvider.getUserInfo(accounts);
        }
    }

    /** The signed-in account's caches go with it. */
    public static void logout() {
        account = null;
        if (userInfoProvider != null) {
            // The user provider is cleared in place, while the team provider is replaced, so code
            // still holding the old team provider keeps its old data.
            userInfoProvider.clear();
            teamProvider = new DefaultTeamProvider();
        }
    }

    @SuppressWarnings("rawtypes")
    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static ITeamProvider getTeamProvider() {
        return teamProvider;
    }

    public static ISuperTeamProvider getSuperTeamProvider() {
        return superTeamProvider;
    }

    public static RobotInfoProvider getRobotInfoProvider() {
        return robotInfoProvider;
    }

    /**
     * Created on first use under the class lock, so callers can get it before init.
     */
    public static synchronized UserInfoObservable getUserInfoObservable() {
        if (userInfoObservable == null) {
            userInfoObservable = new UserInfoObservable();
        }
        return userInfoObservable;
    }

    /**
     * The team and member observers reach the observable through this getter, so it exists as soon
     * as the first event arrives.
     */
    public static synchronized TeamChangedObservable getTeamChangedObservable() {
        if (teamChangedObservable == null) {
            teamChangedObservable = new TeamChangedObservable();
        }
        return teamChangedObservable;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        customPushContentProvider = provider;
    }

    public static MsgRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static MsgForwardFilter getMsgForwardFilter() {
        return msgForwardFilter;
    }

    /** Online state of contacts is not subscribed. */
    public static boolean enableOnlineState() {
        return false;
    }

    /** The file viewer reads these extras (see FileViewerActivity). */
    public static void startWpsPreview(FileAttachment attachment, IMMessage message) {
        // Opens the file viewer route by path, with the display name, size, URL and whole message
        // as extras, and navigates with the stored application context, which is set only once
        // init has run.
        ARouter.getInstance().build("/message/file_viewer")
                .withString("DISPLAYNAME", attachment.getDisplayName())
                .withLong("SIZE", attachment.getSize())
                .withString("URL", attachment.getUrl())
                .withSerializable("message", message)
                .navigation(context);
    }
}
