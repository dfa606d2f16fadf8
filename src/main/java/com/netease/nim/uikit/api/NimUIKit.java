/*
 * Static entry to the chat UI. Every method forwards to NimUIKitImpl, and this class holds no
 * state of its own. The one-argument init passes UIKitOptions.buildForDemo(), which is a plain
 * default UIKitOptions, while the other form takes the caller's options.
 */
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.superteam.ISuperTeamProvider;
import com.netease.nim.uikit.api.model.team.ITeamProvider;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Entry of the chat UI: init, the signed-in account and the info providers.
 */
public final class NimUIKit {

    /**
     * Private so the class is used only through its static methods.
     */
    private NimUIKit() {
    }

    public static void init(Context context) {
        NimUIKitImpl.init(context, UIKitOptions.buildForDemo());
    }

    public static void init(Context context, UIKitOptions options) {
        NimUIKitImpl.init(context, options);
    }

    /** The UIKit caches are ready (the start screen waits for it). */
    public static boolean isInitComplete() {
        return NimUIKitImpl.isInitComplete();
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    /**
     * The current user for the helpers shown here: TeamCreateHelper excludes it from members, and
     * receipts are sent under it.
     */
    public static String getAccount() {
        return NimUIKitImpl.getAccount();
    }

    public static void setAccount(String account) {
        NimUIKitImpl.setAccount(account);
    }

    public static void logout() {
        NimUIKitImpl.logout();
    }

    @SuppressWarnings("rawtypes")
    public static IUserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    public static ITeamProvider getTeamProvider() {
        return NimUIKitImpl.getTeamProvider();
    }

    public static ISuperTeamProvider getSuperTeamProvider() {
        return NimUIKitImpl.getSuperTeamProvider();
    }

    public static UserInfoObservable getUserInfoObservable() {
        return NimUIKitImpl.getUserInfoObservable();
    }

    /**
     * Its observers are called on the main thread, whichever thread notifies.
     */
    public static TeamChangedObservable getTeamChangedObservable() {
        return NimUIKitImpl.getTeamChangedObservable();
    }

    /** Opens a file message's file in the file viewer. */
    public static void startWpsPreview(FileAttachment attachment, IMMessage message) {
        NimUIKitImpl.startWpsPreview(attachment, message);
    }
}
