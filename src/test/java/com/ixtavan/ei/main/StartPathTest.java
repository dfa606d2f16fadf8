/*
 * Drives the program's first run under Robolectric against the local backend: the welcome screen's
 * consent dialog, the code login, and a push tapped while the main screen runs. Each test builds
 * the screens it needs. It reads the application's queue of started intents to see where a screen
 * led. launch and consentButton find the consent dialog by the same fragment tag.
 */
package com.ixtavan.ei.main;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixtavan.ei.R;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.main.widget.BottomNavigationBar;
import com.ixtavan.ei.me.ui.login.LoginActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nimlib.sdk.StandInIM;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher -> privacy consent -> login -> main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    /**
     * Builds the welcome screen through create, start and resume with a launcher intent. It then
     * waits for the consent dialog's fragment to be added before returning the screen.
     */
    private static WelcomeActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        Waits.until(() -> c.get().getSupportFragmentManager().findFragmentByTag("MeProtocolDiaBlogFragment") != null);
        return c.get();
    }

    private static View consentButton(WelcomeActivity a, int id) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MeProtocolDiaBlogFragment");
        assertNotNull("the consent dialog shows on a first start", d);
        return d.requireView().findViewById(id);
    }

    @Test
    public void refusingTheConsentClosesTheApp() {
        WelcomeActivity a = launch();
        consentButton(a, R.id.meRefuseProtocolContent).performClick();
        assertTrue(a.isFinishing());
        assertTrue(!AuthManager.getInstance().getPrivateProtocol());
    }

    @Test
    public void agreeingLeadsToTheLogin() {
        WelcomeActivity a = launch();
        consentButton(a, R.id.meAgreeProtocolContent).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The flag and the started screen are read only once the welcome screen is finishing. The
        // first intent left in the application's queue must be the login.
        Waits.until(() -> a.isFinishing());
        assertTrue(AuthManager.getInstance().getPrivateProtocol());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneOpensTheMainScreen() {
        // The login screen is built on its own, not through the welcome screen. Tapping send code
        // has the backend issue a code, which SignInBackend.lastCode gives back.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.loginSendCode).performClick();
        Waits.until(() -> backend.SignInBackend.lastCode() != null);
        String code = backend.SignInBackend.lastCode();
        TextView tips = a.findViewById(R.id.loginCodeTips);
        // The wrong code always differs from the real one: a real "000000" gets "111111", and any
        // other code gets "000000".
        type(a, code.equals("000000") ? "111111" : "000000");
        // The tips text is polled for "Wrong", then compared whole with the string resource.
        Waits.until(() -> tips.getText().toString().contains("Wrong"));
        assertEquals(a.getString(R.string.me_login_code_wrong), tips.getText().toString());
        type(a, code);
        Waits.until(a::isFinishing);
        // With the right code, the token the backend issued becomes AuthManager's access token,
        // and the next started screen is MainActivity.
        assertEquals(backend.SignInBackend.token(), AuthManager.getInstance().getAccessToken());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPushTappedWhileTheAppRunsShowsTheMessageTabAndOpensItsChat() {
        // Sets the push's preconditions: consent given, IM state reset, ei10001 signed in, and one
        // text from ei10002 waiting.
        AuthManager.getInstance().setPrivateProtocol(true);
        StandInIM.reset();
        SignIn.as("ei10001", "Lin Xiao");
        StandInIM.sendText("ei10002", "ei10001", "hello");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationBar bar = main.get().findViewById(R.id.mainBottomBar);
        // Item 3 is selected first, so the later check that item 0 is selected shows the push
        // switched tabs.
        bar.getBottomItemView(3).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue so that the intent read next is the one the push leads to, not one
        // from main's setup.
        shadowOf(app).clearNextStartedActivities();

        // the Huawei push click as the system delivers it; main (singleTask) gets the start screen's intent anew
        Robolectric.buildActivity(HwPushActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ixtavanei://hwpush?sessionID=ei10002&sessionType=0"))).setup();
        // The welcome screen is taken through SignIn.next. The MainActivity intent that follows is
        // caught from the queue and delivered to the running main controller.
        SignIn.next(WelcomeActivity.class);
        Intent[] toMain = new Intent[1];
        Waits.until(() -> (toMain[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), toMain[0].getComponent().getClassName());
        main.newIntent(toMain[0]);

        // After the new intent, tab 0 is selected, the fragment tagged /message/main is visible
        // and /me/main is hidden.
        assertTrue(bar.getBottomItemView(0).isSelected());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("/message/main").isVisible());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("/me/main").isHidden());
        // The chat opened for the push names ei10002, the sessionID in the push URI.
        P2PMessageActivity chat = SignIn.next(P2PMessageActivity.class);
        assertEquals("ei10002", chat.getIntent().getStringExtra(Extras.EXTRA_ACCOUNT));
    }

    /** Types the code digit by digit into the six cells, as the keyboard does. */
    private static void type(LoginActivity a, String code) {
        // The code needs at least six characters, one per cell: "123456" puts "1" in the first
        // cell and "6" in the sixth. A shorter code throws from substring, and characters past six
        // are ignored.
        int[] cells = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six};
        for (int i = 0; i < cells.length; i++) ((EditText) a.findViewById(cells[i])).setText(code.substring(i, i + 1));
    }
}
