package com.ixtavan.ei.main;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Application as Robolectric runs it: the program's own, with the host unbinding a service as Android
 * does. Robolectric calls onServiceDisconnected on unbindService by default, which Android never does, and
 * the Hubble SDK rebinds on that call, so the main looper would never fall idle. ARouter initialises once per
 * JVM and keeps the first test's Application, so each test's Application takes its place there.
 */
public class TestEiApplication extends EiApplication {

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        // a device's MediaPlayer plays the sound it opens (the meeting bells); Robolectric's knows none by itself
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
