/*
 * Exercises the me area's screens under Robolectric against the local backend, reaching each
 * screen as the program does: from the main screen's me tab, by a click that starts the next
 * screen, or by an ARouter route. Before each test the IM state is reset and ei10001 "Lin Xiao"
 * signs in; meTab waits for that name before a test goes on. Screens are chained through the
 * application's queue of started intents, which next reads one at a time, so a test consumes them
 * in the order it opened them. Results are read from MeBackend's state, toasts, view texts, layout
 * bounds and colour contrast. Tests that change the saved signature, a system property or
 * SdkBackend's log space restore it in a finally block.
 */
package com.ixtavan.ei.me;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.SignIn;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.data.repo.BalanceRepo;
import com.ixtavan.ei.common.data.vo.BalanceWithdrawRequest;
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.version.AppUpgradeManager;
import com.ixtavan.ei.common.webbrowser.WebBrowserActivity;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.main.widget.BottomNavigationBar;
import com.ixtavan.ei.me.ui.BalanceDealRecordActivity;
import com.ixtavan.ei.me.ui.MeBalanceActivity;
import com.ixtavan.ei.me.ui.MePayAccountActivity;
import com.ixtavan.ei.me.ui.MeWithdrawMoneyActivity;
import com.ixtavan.ei.me.ui.MedalWallActivity;
import com.ixtavan.ei.me.ui.SettingActivity;
import com.ixtavan.ei.me.ui.login.LoginActivity;
import com.ixtavan.ei.me.ui.setting.MeAboutLingXiActivity;
import com.ixtavan.ei.me.ui.setting.MeEditSignatureActivity;
import com.ixtavan.ei.me.ui.setting.MeSettingActivity;
import com.ixtavan.ei.wxapi.WXEntryActivity;
import com.ixtavan.rock.RockClient;
import com.netease.nim.uikit.business.team.activity.ImagePickerActivity;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.StandInIM;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.MeBackend;
import backend.SdkBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me part's jobs, each from the screen the program opens it by, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * Set again before each test, because each test runs with its own application instance.
     */
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        try {
            backend.LocalBackend.start();
        } catch (java.net.BindException e) {
            // the test in native graphics runs in a sandbox of its own, whose copy of the stand-in finds the port
            // bound by the class's other sandbox: that one answers its requests
        }
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Resetting IM first keeps messages and accounts from an earlier test out of this one.
        StandInIM.reset();
        // This name is the one meTab waits for in the header.
        SignIn.as("ei10001", "Lin Xiao");
    }

    /** The main screen as the login opens it, on its me tab. */
    private static MainActivity meTab() {
        // Builds a new MainActivity through create, start and resume, then switches it to the me
        // tab.
        return meTab(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Takes a controller that the caller keeps, so that a test can later pause, stop, restart and
     * resume the same main screen.
     */
    private static MainActivity meTab(ActivityController<MainActivity> screen) {
        MainActivity main = screen.get();
        ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(3).performClick();
        TextView name = main.findViewById(R.id.meName);
        // The header fills in after the profile loads, so the name is polled. The assertEquals
        // after it reports both names if the wait ended on something else.
        Waits.until(() -> "Lin Xiao".contentEquals(name.getText()));
        assertEquals("Lin Xiao", name.getText().toString());
        return main;
    }

    /** Starts the activity that the last navigation asked for, with its intent. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> cls) {
        // Each call removes the oldest started intent from the queue. Two navigations therefore
        // need two calls, in the same order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen was opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built with the intent that started it, so it gets the route's extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns null when no toast was shown. A toast with a custom view has its texts gathered from
     * that view; a plain toast gives its own text.
     */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder out = new StringBuilder();
        texts(toast.getView(), out);
        return out.toString();
    }

    /**
     * Depth-first, with a view's text before its children's and no separator between them: a row
     * holding "A" then "B" gives "AB".
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Sends a real down and up pair, 50 ms apart, to the root view, so touch handling runs and not
     * just a click listener. For a view at (100, 200) in its window that is 80x40, both events
     * land at (140, 220).
     */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Name, department and signature read (4.5:1) on what shows behind them: the avatar's layer over the blurred avatar, or over the window before one. */
    private static void headerReads(MainActivity main) {
        // The text layer's colour when its background is a ColorDrawable, otherwise 0, fully
        // transparent, which leaves the colour under it unchanged.
        View front = main.findViewById(R.id.meInfoLayoutFront);
        int scrim = front.getBackground() instanceof ColorDrawable ? ((ColorDrawable) front.getBackground()).getColor() : 0;
        android.graphics.drawable.Drawable picture = ((ImageView) main.findViewById(R.id.meInfoLayoutBg)).getDrawable();
        Bitmap blurred = picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap() : null;
        // What shows behind the layer is the blurred avatar's centre pixel. Before an avatar is
        // set, it is the window background's colour.
        int under = blurred != null ? blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2)
                : ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor();
        for (int id : new int[]{R.id.meName, R.id.meDepartment, R.id.meSignature}) {
            TextView text = main.findViewById(id);
            // Each text must end inside the layer, or its contrast would be measured against the
            // wrong background.
            assertTrue(text.getText() + " lies on the avatar's layer", text.getBottom() <= front.getBottom());
            // The colour under the layer is forced opaque, because calculateContrast rejects a
            // translucent background. The layer is then composited over it. For example, a
            // 0x66000000 layer over white gives 0xFF999999.
            double contrast = androidx.core.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(),
                    androidx.core.graphics.ColorUtils.compositeColors(scrim, under | 0xFF000000));
            assertTrue(text.getText() + " reads at contrast " + contrast + " on " + Integer.toHexString(under), contrast >= 4.5);
        }
        // with no signature, its prompt's grey reads (3:1) on the layer, over what shows now and over a white picture
        CharSequence signature = ((TextView) main.findViewById(R.id.meSignature)).getText();
        // Colour spans in the first six characters of the signature, where the prompt lies. A
        // signature the user wrote has none there, so this loop does nothing for it.
        for (android.text.style.ForegroundColorSpan prompt : ((Spanned) signature).getSpans(0, 6, android.text.style.ForegroundColorSpan.class)) {
            // Besides what shows now, a pure white background is checked, since the user may later
            // pick a white avatar.
            for (int behind : new int[]{under, 0xFFFFFFFF}) {
                double contrast = androidx.core.graphics.ColorUtils.calculateContrast(prompt.getForegroundColor(),
                        androidx.core.graphics.ColorUtils.compositeColors(scrim, behind | 0xFF000000));
                assertTrue("the prompt reads at contrast " + contrast + " over " + Integer.toHexString(behind), contrast >= 3);
            }
        }
        // the saying and its like count read (4.5:1) on the bubble's placeholder
        Bitmap bubble = ((BitmapDrawable) main.findViewById(R.id.soulChickenSoupBg).getBackground()).getBitmap();
        int fill = bubble.getPixel(bubble.getWidth() / 2, bubble.getHeight() / 2);
        for (int id : new int[]{R.id.soulChickenSoupContent, R.id.soulChickenSoupLikeNumber}) {
            TextView text = main.findViewById(id);
            double contrast = androidx.core.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(), fill | 0xFF000000);
            assertTrue(text.getText() + " reads at contrast " + contrast + " on " + Integer.toHexString(fill), contrast >= 4.5);
        }
    }

    @Test
    public void meTabShowsTheUserCountsAThumbUpOpensTheQrCodeChangesTheAvatarAndOffersAnUpgrade() throws Exception {
        // The version toggle is set before the me tab opens. It reports 9.9.9 as the latest and
        // 1.0.0 as the lowest still valid.
        Map<String, String> version = new HashMap<>();
        version.put("appVersion", "9.9.9");
        version.put("minValidVersion", "1.0.0");
        RockClient.getDefault().setToggle(AppUpgradeManager.TOGGLE_VERSION_CONTROL, true, version);
        MainActivity main = meTab();

        TextView likes = main.findViewById(R.id.soulChickenSoupLikeNumber);
        Waits.until(() -> likes.getVisibility() == View.VISIBLE && likes.length() > 0);
        // The count before the like, parsed as an integer; a count of 7 must become "8".
        int before = Integer.parseInt(likes.getText().toString());
        main.findViewById(R.id.soulChickenSoupLikeIcon).performClick();
        Waits.until(() -> String.valueOf(before + 1).contentEquals(likes.getText()));
        assertEquals(String.valueOf(before + 1), likes.getText().toString());

        main.findViewById(R.id.meQrcode).performClick();
        // The QR button starts a web screen whose url extra ends in h5/entrance.html.
        Intent h5 = shadowOf(app).getNextStartedActivity();
        assertEquals(JockeyWebViewActivity.class.getName(), h5.getComponent().getClassName());
        assertTrue(h5.getStringExtra("url").endsWith("h5/entrance.html"));

        // Header contrast is checked once before an avatar is picked and again after the dark
        // picture is set.
        headerReads(main);
        // the avatar: the picker answers the main screen with the image the user took
        int avatars = MeBackend.avatarVersion();
        // The avatar version is read just before this click, so the upload shows as exactly one
        // more.
        main.findViewById(R.id.meHeadView).performClick();
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Skips for-result starts with other request codes until the one with code 102, which
        // carries the picker's intent that the result answers.
        do started = shadowOf(main).getNextStartedActivityForResult(); while (started.requestCode != 102);
        Intent picker = started.intent;
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A 40x20 dark picture, twice as wide as high, so the header can be told apart from the
        // square default.
        Bitmap dark = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        dark.eraseColor(0xFF303048);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            dark.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The picked item gives the file's path, name, byte length, 40x20 size and JPEG type.
        ArrayList<GLImage> picked = new ArrayList<>(Collections.singletonList(
                new GLImage(photo.getPath(), "photo.jpg", photo.length(), 40, 20, "image/jpeg")));
        // Delivers the picker's answer to the main screen as a successful result, with the picked
        // list under extra_result_items.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", picked));
        Waits.until(() -> MeBackend.avatarVersion() == avatars + 1);
        assertEquals(avatars + 1, MeBackend.avatarVersion());
        // the header shows the picked 40x20 picture, not the square default (also its error picture)
        ImageView head = main.findViewById(R.id.meHeadView);
        // Waits for a bitmap whose width is twice its height, the picked picture's 2:1 shape,
        // rather than for any drawable.
        Waits.until(() -> head.getDrawable() instanceof BitmapDrawable && head.getDrawable().getIntrinsicWidth() == 2 * head.getDrawable().getIntrinsicHeight());
        assertEquals("the header's picture is the picked one", 2 * head.getDrawable().getIntrinsicHeight(), head.getDrawable().getIntrinsicWidth());
        // the header's texts still read on the dark picture, blurred behind them
        ImageView blurred = main.findViewById(R.id.meInfoLayoutBg);
        // The blurred copy loads after the avatar itself, so contrast is checked once it is a
        // bitmap.
        Waits.until(() -> blurred.getDrawable() instanceof BitmapDrawable);
        headerReads(main);

        main.findViewById(R.id.mePageCheckNewVersion).performClick();
        // The upgrade dialog is found by its fragment tag once the check-version tap has added it.
        Waits.until(() -> main.getSupportFragmentManager().findFragmentByTag("AppUpgradeDialogFragment") != null);
        DialogFragment upgrade = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AppUpgradeDialogFragment");
        // The dialog shows the toggle's latest version in the form "(V9.9.9)".
        assertEquals("(V9.9.9)", ((TextView) upgrade.requireView().findViewById(R.id.versionCodeTextView)).getText().toString());
        // 1.0.0 is still valid: the user may close it
        assertTrue(upgrade.isCancelable());
        // upgrade now: the progress opens with its animation
        upgrade.requireView().findViewById(R.id.startUpdateTextView).performClick();
        com.airbnb.lottie.LottieAnimationView start = upgrade.requireView().findViewById(R.id.lottieStartView);
        // The animation loads its composition after the tap, so it is polled before the assertion.
        Waits.until(() -> start.getComposition() != null);
        assertNotNull(start.getComposition());
    }

    @Test
    public void meHeaderPromptsForASignatureItHasNot() {
        // Clears the signature on the backend before the me tab opens, so the header shows the
        // prompt in its place.
        com.ixtavan.ei.me.data.repo.ProfileRepository.INSTANCE.saveSignature(new com.ixtavan.ei.me.data.vo.SaveSignatureRequest("")).blockingFirst();
        try {
            MainActivity main = meTab();
            TextView signature = main.findViewById(R.id.meSignature), likes = main.findViewById(R.id.soulChickenSoupLikeNumber);
            View bubble = main.findViewById(R.id.soulChickenSoupBg);
            // Waits for the prompt, the like count and the bubble's picture together, since
            // headerReads reads all three.
            Waits.until(() -> signature.getText().toString().startsWith("添加工作签名") && likes.getVisibility() == View.VISIBLE && bubble.getBackground() != null);
            assertTrue(signature.getText().toString().startsWith("添加工作签名"));
            headerReads(main);
        } finally {
            // Puts back the signature that the other tests start from.
            com.ixtavan.ei.me.data.repo.ProfileRepository.INSTANCE.saveSignature(new com.ixtavan.ei.me.data.vo.SaveSignatureRequest("Keep it simple.")).blockingFirst();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature wraps as a phone's font wraps it
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aLongSignatureEndsAboveTheSaying() {
        // The controller is kept so that this main screen can be stopped under the editor and
        // brought back, as a phone does.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = meTab(screen);
        TextView signature = main.findViewById(R.id.meSignature);
        Waits.until(() -> signature.length() > 0);
        signature.performClick();
        // Clicking the signature opens the editor; the main screen is then paused and stopped
        // while the editor covers it.
        MeEditSignatureActivity editor = next(MeEditSignatureActivity.class);
        screen.pause().stop();
        String text = "Ship small changes often, test them on real phones, write down what you learned, and ask for help early rather than late in the week.";
        try {
            ((EditText) editor.findViewById(R.id.signatureEditText)).setText(text);
            // The title bar's last child is taken as the done button.
            android.view.ViewGroup bar = editor.findViewById(com.ixtavan.ei.library.R.id.titleBarLayout);
            bar.getChildAt(bar.getChildCount() - 1).performClick(); // 完成
            Waits.until(editor::isFinishing);
            // Restarting and resuming the covered main screen lets it reload the saved signature.
            screen.restart().resume();
            View saying = main.findViewById(R.id.soulChickenSoupCL), bubble = main.findViewById(R.id.soulChickenSoupBg);
            // Waits until the long text shows, the bubble has its picture and no layout is
            // pending, so the bounds compared below are final.
            Waits.until(() -> signature.getText().toString().startsWith(text) && bubble.getBackground() != null && !signature.isLayoutRequested());
            assertTrue("the signature ends at " + signature.getBottom() + ", the saying starts at " + saying.getTop(), signature.getBottom() <= saying.getTop());
            headerReads(main);
        } finally {
            com.ixtavan.ei.me.data.repo.ProfileRepository.INSTANCE.saveSignature(new com.ixtavan.ei.me.data.vo.SaveSignatureRequest("Keep it simple.")).blockingFirst();
        }
    }

    /** The signature editor as its route opens it, its history shown. */
    private MeEditSignatureActivity signatureEditor() {
        // Opens the editor by its route with the application context. next then takes the intent
        // that the route started.
        ARouter.getInstance().build("/me/personal/editsignature").navigation(app);
        return next(MeEditSignatureActivity.class);
    }

    /**
     * Saves a signature the way a user does: the route, the text, then done. It waits until the
     * editor closes.
     */
    private void saveSignature(String text) {
        MeEditSignatureActivity editor = signatureEditor();
        ((EditText) editor.findViewById(R.id.signatureEditText)).setText(text);
        android.view.ViewGroup bar = editor.findViewById(com.ixtavan.ei.library.R.id.titleBarLayout);
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // 完成
        Waits.until(editor::isFinishing);
    }

    @Test
    public void clearingOneUsersSignatureHistoryKeepsTheOthers() {
        try {
            // The first user, ei10001, saves a line so that his history is not empty.
            saveSignature("Lin's line");
            // another user signs in, saves a signature and deletes his whole history
            SignIn.as("ei10002", "Wang Fang");
            saveSignature("Wang's line");
            // The second user's history is read in a new editor, opened after his own save.
            RecyclerView wangs = signatureEditor().findViewById(R.id.signatureHistoryList);
            // Deletes the first row until the adapter is empty. Each deletion rebuilds the list,
            // so the loop waits for a row before every click.
            while (wangs.getAdapter().getItemCount() > 0) {
                Waits.until(() -> wangs.getChildCount() > 0);
                wangs.getChildAt(0).findViewById(R.id.signatureDelete).performClick();
            }
            // back as the first user: his history still holds his line
            SignIn.as("ei10001", "Lin Xiao");
            MeEditSignatureActivity editor = signatureEditor();
            RecyclerView lins = editor.findViewById(R.id.signatureHistoryList);
            Waits.until(() -> lins.getChildCount() > 0);
            StringBuilder shown = new StringBuilder();
            texts(lins, shown);
            assertTrue("Lin's history shows: " + shown, shown.toString().contains("Lin's line"));
            // The history title shows only while the history has entries, so it must be visible
            // here.
            assertEquals(View.VISIBLE, editor.findViewById(R.id.signatureHistoryTitle).getVisibility());
        } finally {
            // Signs ei10001 back in even if an assertion failed, then restores his signature.
            SignIn.as("ei10001", "Lin Xiao");
            com.ixtavan.ei.me.data.repo.ProfileRepository.INSTANCE.saveSignature(new com.ixtavan.ei.me.data.vo.SaveSignatureRequest("Keep it simple.")).blockingFirst();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saying wraps as a phone's font wraps it
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aFourLineSayingOnFirstOpenTakesThreeLinesOnItsFill() {
        // A saying long enough to take four lines at the width it first gets.
        String text = "每天进步一点点，日积月累就会走得很远。遇到困难不要急着放弃，先停下来想一想，再换个方法试一试。把手头的小事做好，把身边的人照顾好，回头看时，你会感谢那个一直坚持、从不轻言放弃的自己。";
        // The property is set before the me tab opens, and cleared in finally so that later tests
        // do not get it.
        System.setProperty("ei.saying", text);
        try {
            MainActivity main = meTab();
            TextView saying = main.findViewById(R.id.soulChickenSoupContent);
            View bubble = main.findViewById(R.id.soulChickenSoupBg), header = main.findViewById(R.id.meInfoLayout);
            // Waits for the text, the bubble's picture and a finished header layout before reading
            // line counts and bounds.
            Waits.until(() -> text.contentEquals(saying.getText()) && bubble.getBackground() != null && !header.isLayoutRequested());
            assertEquals(text, saying.getText().toString());
            // At most three lines, a fill of non-zero width, and the saying's bottom inside the
            // fill.
            assertTrue(saying.getLineCount() + " lines end at " + saying.getBottom() + " on a fill of " + bubble.getWidth() + "x" + bubble.getHeight(),
                    saying.getLineCount() <= 3 && bubble.getWidth() > 0 && saying.getBottom() <= bubble.getBottom());
            headerReads(main);
        } finally {
            System.clearProperty("ei.saying");
        }
    }

    @Test
    public void aLongSayingWrapsLeftOfItsLikeCountAndIcon() {
        MainActivity main = meTab();
        TextView saying = main.findViewById(R.id.soulChickenSoupContent), likes = main.findViewById(R.id.soulChickenSoupLikeNumber);
        View icon = main.findViewById(R.id.soulChickenSoupLikeIcon);
        // Waits for the like count to show, so that the layout compared below includes it.
        Waits.until(() -> likes.getVisibility() == View.VISIBLE && likes.length() > 0);
        // The saying is replaced directly on the view, not loaded from the backend, to force a
        // wrap.
        saying.setText("Small steps every day add up to a long way walked: keep going, look back now and then, and be glad of the road behind you.");
        Waits.until(() -> !saying.isLayoutRequested());
        // The saying must end left of the count, the count left of the icon, and the icon inside
        // its parent and shown.
        assertTrue("the saying ends at " + saying.getRight() + ", the count starts at " + likes.getLeft(), saying.getRight() <= likes.getLeft());
        assertTrue("the count and its icon stay whole", likes.getWidth() > 0 && likes.getRight() <= icon.getLeft()
                && icon.getWidth() > 0 && icon.getRight() <= ((View) icon.getParent()).getWidth() && icon.isShown());
    }

    @Test
    public void balanceBindsWeChatWithdrawsWithinTheRulesAndListsTheDeals() {
        MainActivity main = meTab();
        main.findViewById(R.id.mePageMyBalance).performClick();
        MeBalanceActivity balance = next(MeBalanceActivity.class);
        TextView money = balance.findViewById(R.id.RMBValue);
        // The balance screen shows MeBackend's balance string exactly as it is.
        Waits.until(() -> MeBackend.balance().contentEquals(money.getText()));
        assertEquals(MeBackend.balance(), money.getText().toString());
        RecyclerView options = balance.findViewById(R.id.optionsRecyclerView);

        // not bound yet: the account row binds WeChat, whose answer comes back through WXEntryActivity
        Waits.until(() -> options.getChildCount() == 3);
        // There are three option rows: row 0 is the payment account and row 1 the deal record.
        options.getChildAt(0).performClick();
        MePayAccountActivity account = next(MePayAccountActivity.class);
        account.findViewById(R.id.payAccountButton).performClick();
        // The WeChat answer comes back as a started WXEntryActivity, after which the account row
        // reads the bound name.
        weChatAnswersTheSignIn("wx-auth-code");
        TextView row = options.getChildAt(0).findViewById(R.id.optionsDescription);
        Waits.until(() -> "Lin (WeChat)".contentEquals(row.getText()));
        assertEquals("Lin (WeChat)", row.getText().toString());

        balance.findViewById(R.id.meBalanceWithdrawMoney).performClick();
        MeWithdrawMoneyActivity withdraw = next(MeWithdrawMoneyActivity.class);
        EditText amount = withdraw.findViewById(R.id.inputWithdrawMoney);
        View button = withdraw.findViewById(R.id.meWithdrawButton);
        TextView tips = withdraw.findViewById(R.id.balanceTips);
        // The tips show once the withdrawal rules have loaded, and the amount checks below depend
        // on those rules.
        Waits.until(() -> tips.getVisibility() == View.VISIBLE);
        amount.setText("0.5");
        assertFalse(button.isEnabled());
        amount.setText("99999");
        assertFalse(button.isEnabled());
        // The field is emptied, then the amount is typed one character at a time, as a keyboard
        // does, so the third decimal is refused when it arrives.
        amount.setText("");
        for (char c : "10.555".toCharArray()) amount.append(String.valueOf(c));
        // two decimals at most
        assertEquals("10.55", amount.getText().toString());
        // 10.55 falls within the rules, so the button is enabled.
        assertTrue(button.isEnabled());
        // The difference already has at least two decimals. setScale(2) has no rounding mode, so
        // it would throw on a balance with more. For example, 100.00 minus 10.55 gives "89.45".
        String expected = new java.math.BigDecimal(MeBackend.balance()).subtract(new java.math.BigDecimal("10.55")).setScale(2).toPlainString();
        button.performClick();
        Waits.until(withdraw::isFinishing);
        // The balance screen is still open under the finished withdrawal screen, and it updates to
        // the new amount.
        Waits.until(() -> expected.contentEquals(money.getText()));
        assertEquals(expected, money.getText().toString());

        // more deals than a page: the second page comes on "load more"
        for (int i = 0; i < 20; i++) BalanceRepo.getInstance().balanceWithdrawMoney(new BalanceWithdrawRequest("1")).blockingFirst();
        // Twenty more withdrawals of 1 have just been made through the repository, so the record
        // holds more deals than the first page of 20.
        options.getChildAt(1).performClick();
        BalanceDealRecordActivity deals = next(BalanceDealRecordActivity.class);
        RecyclerView list = deals.findViewById(R.id.balanceDealRecyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, list.getAdapter().getItemCount());
        // the newest deal, a withdrawal, reads so
        View newest = list.getChildAt(0);
        // A height above zero shows the newest row was laid out. Its title is the withdrawal
        // string.
        assertTrue(newest.getHeight() > 0);
        assertEquals(app.getString(R.string.me_balance_withdraw), ((TextView) newest.findViewById(R.id.redPacketFrom)).getText().toString());
        // each deal is a row: the screen shows several
        assertTrue(com.ixtavan.ei.Rows.shown(list).size() > 2);
        // the user pulls the list up at its end
        View pull = deals.findViewById(R.id.balanceDealSRL);
        // Scrolls to the last loaded row. The wait below measures and lays out the list by hand on
        // each check until row 19 has a view.
        list.scrollToPosition(19);
        Waits.until(() -> { // the list lays out its end
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return list.getLayoutManager().findViewByPosition(19) != null;
        });
        // Pulling up at the end loads the next page; the list then holds every deal the backend
        // has.
        pullUp(pull);
        Waits.until(() -> list.getAdapter().getItemCount() == MeBackend.deals().size());
        assertEquals(MeBackend.deals().size(), list.getAdapter().getItemCount());
        // all are shown: a further pull at the end asks for no more, and the list's footer says so
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idles one second after scrolling to the new end, so that the pull below starts from a
        // settled list.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pullUp(pull);
        // The second pull finds no more deals; the footer shows the library's nothing-more text,
        // and the count stays the same.
        TextView footer = pull.findViewById(com.scwang.smart.refresh.footer.classics.R.id.srl_classics_title);
        String nothing = app.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing);
        Waits.until(() -> nothing.contentEquals(footer.getText()));
        assertEquals(nothing, footer.getText().toString());
        assertEquals(MeBackend.deals().size(), list.getAdapter().getItemCount());
        // every deal's row has its title
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds every position into a new holder, not just the rows on screen, so each deal's
        // title is checked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder deal = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(deal, i);
            assertFalse("deal " + i + " has no title", ((TextView) deal.itemView.findViewById(R.id.redPacketFrom)).getText().toString().isEmpty());
        }
    }

    /**
     * A drag upward from 10 px above the bottom of the refresh layout. It makes 20 moves of 40 px
     * each, 16 ms apart, then lets go 800 px higher. At a height of 1000 it runs from 990 to 190.
     * Afterwards the main looper runs two seconds for the load.
     */
    private static void pullUp(View pull) {
        float x = pull.getWidth() / 2f, from = pull.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 20; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, from - i * 40, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, from - 800, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** What the WeChat app does after the user agrees: it opens the app's WXEntryActivity with its answer. */
    private void weChatAnswersTheSignIn(String code) {
        // Builds the answer WeChat sends after the user agrees: the auth code, with the state
        // "ei_bind_wechat".
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "ei_bind_wechat";
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        // The answer's bundle also carries the token key that the SDK's message format uses.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // send starts the named WXEntryActivity in this package. The test takes that intent from
        // the queue and builds the activity with it.
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry screen handles the answer during setup and finishes.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void medalWallShowsTheUsersMedalsAndTheirDetails() throws Exception {
        // Medal metadata for ids 1 and 2, named Pioneer and Mentor, given through the toggle
        // before the me tab opens.
        RockClient.getDefault().setToggle("medal_config", true, Collections.singletonMap("medal_meta",
                "{\"1\":{\"name\":\"Pioneer\",\"large\":\"p.png\",\"small\":\"\",\"grantTime\":\"\"},"
                        + "\"2\":{\"name\":\"Mentor\",\"large\":\"m.png\",\"small\":\"\",\"grantTime\":\"\"}}"));
        MainActivity main = meTab();
        View entry = main.findViewById(R.id.meMyMedal);
        // The medal entry shows only once it is ready, so the wait comes before the click.
        Waits.until(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        MedalWallActivity wall = next(MedalWallActivity.class);
        RecyclerView list = wall.findViewById(R.id.rl_medal_wall);
        // the header and the two medals
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 1);
        assertEquals("Pioneer", ((TextView) list.getChildAt(1).findViewById(R.id.tv_medal)).getText().toString());
        // both medals show on one screen, under the header
        for (int i = 1; i <= 2; i++) {
            // Children 1 and 2 must lie below the header's bottom and above the list's bottom
            // edge.
            View medal = list.getChildAt(i);
            assertTrue("medal " + i + " is on the screen under the header", medal != null
                    && medal.getTop() >= list.getChildAt(0).getBottom() && medal.getBottom() <= list.getHeight());
        }
        // the back arrow shows over the header, not faded out with the title bar
        View back = wall.findViewById(R.id.iv_back);
        // The arrow's effective opacity is the product of its own alpha and its ancestors'. For
        // example, 1 × 0.4 × 1 gives 0.4 and fails the check.
        float alpha = 1;
        for (View v = back; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) alpha *= v.getAlpha();
        assertTrue("the back arrow shows at alpha " + alpha, back.isShown() && back.getWidth() > 0 && alpha > 0.5f);
        // The medal is opened by a touch gesture, not performClick.
        tap(list.getChildAt(1));
        // the dialog's light sweeps for ever: it is looked at without letting time pass
        wall.getSupportFragmentManager().executePendingTransactions();
        // The details dialog is found by its fragment tag once pending transactions have run.
        DialogFragment details = (DialogFragment) wall.getSupportFragmentManager().findFragmentByTag("MedalDetailsDialogFragment");
        assertNotNull(details);
        assertEquals("Pioneer", ((TextView) details.requireView().findViewById(R.id.tv_medal)).getText().toString());
        // picture, name, date and close lie apart inside the dialog, the texts readable on its background
        View dialog = details.requireView();
        // The dialog view is measured at 280dp x 320dp in pixels; at density 3 that is 840x960.
        float dp = app.getResources().getDisplayMetrics().density;
        // laid out at the window size that the dialog sets (280dp x 320dp)
        dialog.measure(View.MeasureSpec.makeMeasureSpec((int) (280 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (320 * dp), View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
        // Each part must be non-empty and lie inside the dialog, and none may overlap any part
        // checked before it.
        int[] parts = {R.id.iv_medal, R.id.tv_medal, R.id.tv_time, R.id.iv_close};
        List<android.graphics.Rect> rects = new ArrayList<>();
        for (int id : parts) {
            View part = dialog.findViewById(id);
            android.graphics.Rect r = new android.graphics.Rect(part.getLeft(), part.getTop(), part.getRight(), part.getBottom());
            assertTrue(part.getResources().getResourceEntryName(id) + " at " + r + " in " + dialog.getWidth() + "x" + dialog.getHeight(),
                    !r.isEmpty() && r.right <= dialog.getWidth() && r.bottom <= dialog.getHeight());
            for (android.graphics.Rect other : rects) assertFalse(r + " overlaps " + other, android.graphics.Rect.intersects(r, other));
            rects.add(r);
        }
        for (int id : new int[]{R.id.tv_medal, R.id.tv_time}) {
            com.ixtavan.ei.Rows.assertReadsOn(dialog.findViewById(id), R.drawable.medal_details_fragment_dialog_bg);
        }
        // the close icon shows on the dialog (3:1)
        int close = javax.imageio.ImageIO.read(app.getResources().openRawResource(R.drawable.common_icon_close)).getRGB(0, 0) | 0xFF000000;
        // The top-left pixel of each drawable's raw image, read with ImageIO and forced opaque,
        // stands for the icon's and the background's colours.
        int behind = javax.imageio.ImageIO.read(app.getResources().openRawResource(R.drawable.medal_details_fragment_dialog_bg)).getRGB(0, 0) | 0xFF000000;
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(close, behind);
        assertTrue("the close icon shows at contrast " + contrast, contrast >= 3);
        back.performClick();
        assertTrue("the back arrow closes the wall", wall.isFinishing());
    }

    @Test
    public void debugEntranceShowsTheIdsAndUploadsTheLogs() {
        ARouter.getInstance().build("/me/debug/entrance").navigation(app);
        // The debug route opens SettingActivity. Its user line starts with "10001-".
        SettingActivity page = next(SettingActivity.class);
        assertTrue(((TextView) page.findViewById(R.id.userText)).getText().toString().startsWith("10001-"));
        page.findViewById(R.id.sendLogView).performClick();
        // The upload answers with a toast, so the test polls for one before comparing its text.
        Waits.until(() -> latestToast() != null);
        assertEquals("上传成功", latestToast());

        // a gateway with no space left refuses the upload
        SdkBackend.logSpace = 0;
        // With no log space on the backend, the upload fails. The wait looks for the failure text,
        // since the success toast is still the latest until a new one is shown.
        try {
            page.findViewById(R.id.sendLogView).performClick();
            Waits.until(() -> latestToast().startsWith("上传失败"));
        } finally {
            // Restores unlimited log space even if the wait fails, so that later uploads succeed.
            SdkBackend.logSpace = Long.MAX_VALUE;
        }
        // The failure toast gives the status 500 and the HTTP error.
        assertEquals("上传失败,500, HTTP error", latestToast());
    }

    @Test
    public void aboutPageLinksToTheProtocols() {
        ARouter.getInstance().build("/me/personal/about").navigation(app);
        MeAboutLingXiActivity page = next(MeAboutLingXiActivity.class);
        TextView protocol = page.findViewById(R.id.appProtocol);
        // The protocol text carries two clickable spans; the first opens the privacy page.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(protocol);
        // The link opens WebBrowserActivity with the page's address in its url extra.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://docs.example/privacy.html", web.getStringExtra("url"));
    }

    @Test
    public void settingsOpenTheAboutPageAndTheDebugEntranceAndLogOutToTheLogin() {
        MainActivity main = meTab();
        main.findViewById(R.id.mePageSetting).performClick();
        MeSettingActivity settings = next(MeSettingActivity.class);
        // Rows above zero height are laid out; each row's title is read from its item_title view.
        View about = settings.findViewById(R.id.settingAbout);
        assertTrue(about.getHeight() > 0);
        assertEquals("About", ((TextView) about.findViewById(R.id.item_title)).getText().toString());
        about.performClick();
        // Each tap starts one screen, and next takes the intents in the same order: about, then
        // debug, then login.
        next(MeAboutLingXiActivity.class);
        View debug = settings.findViewById(R.id.settingDebug);
        assertEquals("Debug info", ((TextView) debug.findViewById(R.id.item_title)).getText().toString());
        debug.performClick();
        next(SettingActivity.class);

        TextView logout = settings.findViewById(R.id.settingLogout);
        assertEquals("Log out", logout.getText().toString());
        // Logging out starts the login and finishes both main and settings. It leaves an empty
        // access token and no account signed in to IM.
        logout.performClick();
        next(LoginActivity.class);
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertEquals("", AuthManager.getInstance().getAccessToken());
        assertNull(StandInIM.loggedInAccount());
    }
}
