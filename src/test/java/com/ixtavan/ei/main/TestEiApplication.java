package com.ixtavan.ei.main;

import android.app.Activity;
import android.os.Bundle;

import com.zenberix.pbvm.ZenbeRixPlayBackEngine;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The Application as Robolectric runs it: the program's own, with the host unbinding a service as Android
 * does. Robolectric calls onServiceDisconnected on unbindService by default, which Android never does, and
 * the Hubble SDK rebinds on that call, so the main looper would never fall idle. ARouter initialises once per
 * JVM and keeps the first test's Application, so each test's Application takes its place there.
 * When a test ends, the screens it built and left open close, as they do when the app's task ends: the IM's
 * and EventBus's observers are static, and a screen left open would go on taking every later test's updates.
 */
public class TestEiApplication extends EiApplication implements TestLifecycleApplication {

    /** The screens created and not yet destroyed, oldest first, each with whether it is started, resumed. */
    private final List<Activity> open = new ArrayList<>();
    private final List<Activity> started = new ArrayList<>();
    private final List<Activity> resumed = new ArrayList<>();

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        // a device's MediaPlayer plays the sound it opens (the meeting bells); Robolectric's knows none by itself
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { open.add(a); }
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) { open.remove(a); }
        });
        super.onCreate();
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {}

    @Override
    public void prepareTest(Object test) {}

    @Override
    public void afterTest(Method method) {
        List<Activity> left = new ArrayList<>(open);
        for (int i = left.size() - 1; i >= 0; i--) {
            Activity a = left.get(i);
            if (a.isDestroyed()) continue;
            ActivityReflector screen = reflector(ActivityReflector.class, a);
            if (resumed.contains(a)) screen.performPause();
            if (started.contains(a)) screen.performStop(true, "stop()");
            screen.performDestroy();
            android.view.View window = a.getWindow().peekDecorView();
            if (window != null && window.getParent() != null) a.getWindowManager().removeViewImmediate(window);
        }
        ShadowLooper.idleMainLooper();
        // the playback engine and its one player (its speed, state, source) live as long as the process: the next
        // test, a new start, builds its own
        try {
            java.lang.reflect.Field instance = ZenbeRixPlayBackEngine.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            ZenbeRixPlayBackEngine engine = (ZenbeRixPlayBackEngine) instance.get(null);
            if (engine != null && engine.getPlayer() != null) engine.getPlayer().release();
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
