// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.LoginSyncStatus;
import com.netease.nimlib.sdk.auth.OnlineClient;

import java.util.List;

public final class AuthServiceImpl implements AuthService, AuthServiceObserver {
    public static final String ONLINE = "auth.online", CLIENTS = "auth.clients", SYNC = "auth.sync";

    public static StatusCode status() { return Store.status; }

    private static void setStatus(StatusCode s) {
        Store.status = s;
        Store.fire(ONLINE, s);
    }

    /** Signs the account in: LOGINING, SYNCING (with the login-sync events), LOGINED. */
    public static Future<LoginInfo> signIn(final LoginInfo info) {
        final Future<LoginInfo> f = new Future<>();
        // Only the account is checked and the token is never read, unlike the real SDK, whose
        // server must accept the login before the status reaches LOGINED.
        if (info == null || info.getAccount() == null || info.getAccount().isEmpty()) {
            f.fail(Store.ERR_PARAM, null);
            return f;
        }
        synchronized (Store.LOCK) {
            Store.user(info.getAccount());
            Store.account(info.getAccount());
            Store.current = info.getAccount();
        }
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.SYNCING);
        Store.fire(SYNC, LoginSyncStatus.BEGIN_SYNC);
        Store.fire(SYNC, LoginSyncStatus.SYNC_COMPLETED);
        setStatus(StatusCode.LOGINED);
        f.succeed(info);
        return f;
    }

    @Override public AbortableFuture<LoginInfo> login(LoginInfo info) { return signIn(info); }

    @Override public void logout() {
        synchronized (Store.LOCK) {
            Store.current = null;
        }
        setStatus(StatusCode.UNLOGIN);
    }

    @Override public void observeOnlineStatus(Observer<StatusCode> o, boolean r) { Store.observe(ONLINE, o, r); }

    @Override public void observeOtherClients(Observer<List<OnlineClient>> o, boolean r) { Store.observe(CLIENTS, o, r); }

    @Override public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> o, boolean r) { Store.observe(SYNC, o, r); }
}
