// Stand-in for Umeng's analytics SDK (not served): no-op analytics, written from this app's callers.
package com.umeng.analytics;

public final class MobclickAgent {
    private MobclickAgent() {}

    public static void onProfileSignIn(String userId) {}
}
