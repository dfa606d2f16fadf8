// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.impl.AuthServiceImpl;
import com.netease.nimlib.impl.MsgServiceImpl;
import com.netease.nimlib.impl.NosServiceImpl;
import com.netease.nimlib.impl.TeamServiceImpl;
import com.netease.nimlib.impl.UserServiceImpl;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        AuthServiceImpl auth = new AuthServiceImpl();
        MsgServiceImpl msg = new MsgServiceImpl();
        TeamServiceImpl team = new TeamServiceImpl();
        SERVICES.put(AuthService.class, auth);
        SERVICES.put(AuthServiceObserver.class, auth);
        SERVICES.put(MsgService.class, msg);
        SERVICES.put(MsgServiceObserve.class, msg);
        SERVICES.put(SystemMessageService.class, msg);
        SERVICES.put(TeamService.class, team);
        SERVICES.put(TeamServiceObserver.class, team);
        SERVICES.put(NosService.class, new NosServiceImpl());
        SERVICES.put(UserService.class, new UserServiceImpl());
    }

    private NIMClient() {}

    /** Keeps the context (files go under its files dir) and signs {@code info} in when given. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        // options is ignored in this stub, unlike the SDK, which takes its app key and storage
        // root from it; files go under the context's files dir instead.
        StandInIM.attach(context);
        if (info != null) AuthServiceImpl.signIn(info);
    }

    public static <T> T getService(Class<T> clazz) {
        Object s = SERVICES.get(clazz);
        if (s == null) throw new IllegalArgumentException("no stand-in service " + clazz.getName());
        return clazz.cast(s);
    }

    public static StatusCode getStatus() { return AuthServiceImpl.status(); }
}
