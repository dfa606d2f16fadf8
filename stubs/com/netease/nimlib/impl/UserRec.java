// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public final class UserRec implements UserInfo {
    final String account;
    public String name;
    public String avatar;

    UserRec(String account, String name, String avatar) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
    }

    @Override public String getAccount() { return account; }

    @Override public String getName() { return name; }

    @Override public String getAvatar() { return avatar; }
}
