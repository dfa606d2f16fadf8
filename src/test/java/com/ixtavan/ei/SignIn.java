package com.ixtavan.ei;

import android.app.Activity;
import android.content.Intent;

import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.message.IMLoginServiceImpl;
import com.netease.nimlib.sdk.StandInIM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The tests' shared start: an account signed in as the login screen leaves it, then into the IM. */
public final class SignIn {
    private SignIn() {
    }

    public static void as(String imCode, String name) {
        CurrentUserInfo user = new CurrentUserInfo();
        user.setImCode(imCode);
        user.setName(name);
        user.setName_bj(name);
        user.setDisplayNumber(imCode.substring(2));
        AuthManager.getInstance().login("token-" + imCode, user);
        new IMLoginServiceImpl().startIMLogin(RuntimeEnvironment.getApplication());
        Waits.until(() -> imCode.equals(StandInIM.loggedInAccount()));
    }

    /** The screens drop a tap within 500 ms of the last one; each test starts that clock again. */
    public static void clearTapGuard() throws Exception {
        java.lang.reflect.Field last = Class.forName("com.ixtavan.ei.library.utils.CommonUtilKt").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** The activity the last screen started, built and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        Waits.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("nothing was started", started[0]);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
}
