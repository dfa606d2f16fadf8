/*
 * Holds process-wide static state: the application context that the preference helpers read, and
 * the signed-in account, which setAccount also passes to the UI kit.
 */
package com.netease.nim.demo;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * The app context and the signed-in IM account.
 */
public class DemoCache {

    private static Context context;

    private static String account;

    public static void clear() {
        // Only the local copy is reset; the account given to the UI kit stays as it was.
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
        NimUIKit.setAccount(account);
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Keeps the application context, so an Activity passed in is not held by the static field.
        DemoCache.context = context.getApplicationContext();
    }
}
