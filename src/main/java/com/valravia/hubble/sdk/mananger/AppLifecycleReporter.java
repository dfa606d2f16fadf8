/*
 * Counts activities between onActivityStarted and onActivityStopped and treats a count above zero
 * as foreground. init registers a single shared instance with the Application. Repeat calls, and
 * calls whose context is not an Application, are ignored. isForeground returns false until
 * registration has happened.
 */
package com.valravia.hubble.sdk.mananger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;


/**
 * Follows whether the app has a started screen (foreground) or none (background).
 */
public class AppLifecycleReporter implements Application.ActivityLifecycleCallbacks {
    private static AppLifecycleReporter instance;
    /**
     * Number of activities that have been started but not yet stopped.
     */
    private int started;

    public static synchronized void init(Context context) {
        if (instance != null || !(context.getApplicationContext() instanceof Application)) return;
        instance = new AppLifecycleReporter();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
    }

    public static boolean isForeground() {
        return instance != null && instance.started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop with no matching start, such as an activity started before
        // registration, cannot drive the count negative.
        started = Math.max(0, started - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
