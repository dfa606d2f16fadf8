// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public final class UserServiceImpl implements UserService {
    @Override public UserInfo getUserInfo(String account) {
        synchronized (Store.LOCK) {
            return Store.users.get(account);
        }
    }

    @Override public List<UserInfo> getUserInfoList(List<String> accounts) {
        List<UserInfo> out = new ArrayList<>();
        for (String a : accounts) {
            UserInfo u = getUserInfo(a);
            if (u != null) out.add(u);
        }
        return out;
    }

    /**
     * Returns only the accounts already in the in-memory store, unlike the SDK, which fetches them
     * from its server.
     */
    @Override public InvocationFuture<List<UserInfo>> fetchUserInfo(List<String> accounts) {
        return Future.ok(getUserInfoList(accounts));
    }
}
