/*
 * Builds a new map, on each call, from account to user info for the peer of each one-to-one recent
 * session, in the order the recent contacts query returns them; nothing is kept between calls.
 */
package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user infos known for the people the user chats with (their one-to-one recent sessions), by
 * account.
 */
public class NimUserInfoCache {

    private static final NimUserInfoCache instance = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    public Map<String, UserInfo> getUserCache() {
        Map<String, UserInfo> cache = new LinkedHashMap<>();
        List<RecentContact> recents = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        // No recent contacts gives an empty map.
        if (recents == null) return cache;
        for (RecentContact r : recents) {
            // Team sessions are skipped.
            if (r.getSessionType() != SessionTypeEnum.P2P) continue;
            UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(r.getContactId());
            // Accounts the user info provider has no info for are left out of the map.
            if (info != null) cache.put(r.getContactId(), info);
        }
        return cache;
    }
}
