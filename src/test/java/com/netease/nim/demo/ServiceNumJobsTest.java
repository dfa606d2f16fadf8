/*
 * Robolectric tests that sign in as a fixed account against a local backend and drive
 * service-account and system-account chats through their real screens. Each test starts from a
 * reset StandInIM and a fresh sign-in. It opens a chat either from the Service accounts list or
 * through SessionHelper, then checks what the user would see by reading the message adapter's data
 * and the laid-out rows. The helpers find the shown messages, a menu-bar entry by its tip text and
 * the title tag. loggedNoError swaps the Rx io scheduler and System.err around a tap, so the tap's
 * request runs at once and any logged exception fails the test.
 */
package com.netease.nim.demo;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.Rows;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.contact.ui.ServiceNumberActivity;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.ServiceNumberProfileActivity;
import com.netease.nim.demo.servicenum.ServiceNumActivity;
import com.netease.nim.demo.servicenum.SystemNumActivity;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A service account's chat, its menu and messages, its profile; a system card. */
@RunWith(RobolectricTestRunner.class)
public class ServiceNumJobsTest {

    /**
     * The account signed in before each test; the system card below is addressed to it.
     */
    private static final String ME = "ei10001";
    /**
     * The service account whose chat, menu and profile are tested; the article the menu sends must
     * come from this account.
     */
    private static final String SERVICE = "svc_hr";
    /**
     * The system account whose chat must open as SystemNumActivity.
     */
    private static final String SYSTEM = "sys_notice";

    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() throws Exception {
        // Clears SignIn's tap guard first, so each test begins with the same guard state whatever
        // the previous test tapped.
        SignIn.clearTapGuard();
        app = RuntimeEnvironment.getApplication();
        // Resetting StandInIM before signing in means the waits on the shown list see only this
        // test's messages.
        StandInIM.reset();
        com.netease.nim.uikit.impl.NimUIKitImpl.logout(); // signed out before: the app has read no account's info yet
        // Signs in as ME with the display name given; every chat below is opened as this user.
        SignIn.as(ME, "Lin Xiao");
    }

    /**
     * The data list of the MsgAdapter behind the swipe list's original adapter, in display order,
     * so the last element is the newest message the tests check.
     */
    private static List<IMMessage> shown(ServiceNumActivity chat) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        return ((MsgAdapter) list.getOriginAdapter()).getData();
    }

    /**
     * Walks each child of the outer menu bar and compares its menu_tip text with name;
     * contentEquals accepts any CharSequence the TextView holds. It returns the first match, or
     * null when none match, which the waits read as the menu not being loaded yet.
     */
    private static View menuEntry(ServiceNumActivity chat, String name) {
        ViewGroup menus = chat.findViewById(R.id.outerMenuContainer);
        for (int i = 0; i < menus.getChildCount(); i++) {
            TextView tip = menus.getChildAt(i).findViewById(R.id.menu_tip);
            if (name.contentEquals(tip.getText())) return menus.getChildAt(i);
        }
        return null;
    }

    /** Runs a tap whose request (on Rx io) is answered within it, and checks that nothing it did logged an error. */
    private static void loggedNoError(Runnable tap) {
        // Keeps the real System.err so the finally block can put it back even if the tap throws.
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // With io work routed to the trampoline scheduler, the tap's request runs on the calling
        // thread inside tap.run(), so its answer and any error are logged before the streams are
        // restored.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        // Autoflush makes each println reach the buffer at once, so the check below sees
        // everything written.
        System.setErr(new PrintStream(logged, true));
        try {
            tap.run();
            // Runs main-looper tasks that the answer posted, so errors in them are captured too.
            ShadowLooper.idleMainLooper();
        } finally {
            System.setErr(err);
            // A null handler restores the default io scheduler for the following tests.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Any output containing "Exception", such as a printed stack trace, fails the test, and
        // the whole captured log becomes the failure message.
        assertFalse(logged.toString(), logged.toString().contains("Exception"));
    }

    /** The chat's title tag reads its word, readable (4.5:1) on the background its code gives it. */
    private void tagReads(android.app.Activity chat, String word, int background) {
        // Takes a plain Activity, so the same check serves ServiceNumActivity and
        // SystemNumActivity.
        TextView tag = chat.findViewById(R.id.tv_contact_type);
        assertEquals(word, tag.getText().toString());
        assertTrue(word + " shows", tag.isShown());
        // Rows.assertReadsOn checks the tag's text against the given background drawable.
        com.ixtavan.ei.Rows.assertReadsOn(tag, background);
    }

    @Test
    public void aServiceAccountOpensWithItsMenuWhoseEntrySendsAnArticle() {
        // first opened from Contacts > Service accounts: its row opens the service chat, not a plain one
        ServiceNumberActivity services = Robolectric.buildActivity(ServiceNumberActivity.class).setup().get();
        // This id comes from the contact module's R, not the message module's R that the other
        // views use.
        RecyclerView rows = services.findViewById(com.ixtavan.ei.contact.R.id.recyclerViewOften);
        // Waits until the list has loaded exactly two service accounts; the first row is expected
        // to be HR Assistant.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals("HR Assistant", Rows.shown(rows).get(0));
        rows.getChildAt(0).performClick();
        // SignIn.next yields the chat screen the row tap started; it must be the service chat, not
        // the plain one.
        ServiceNumActivity chat = SignIn.next(ServiceNumActivity.class);
        tagReads(chat, "服务号", R.drawable.message_contact_service_num_type_text_view_bg);

        // The menu bar is filled from the server after the chat opens, so the test waits for the
        // News entry before asserting on it.
        Waits.until(() -> menuEntry(chat, "News") != null);
        assertNotNull("the menu bar shows the server's entries", menuEntry(chat, "News"));
        assertNotNull(menuEntry(chat, "More"));
        // The bottom container that holds the menu must be visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.nim_service_num_bottom_layout_container).getVisibility());

        // Tapping News inside loggedNoError runs its request synchronously, and any error it logs
        // fails the test.
        loggedNoError(() -> menuEntry(chat, "News").performClick());
        Waits.until(() -> !shown(chat).isEmpty());
        // The newest shown message is the article; it must come from SERVICE and carry a
        // ServiceNumAttachment.
        IMMessage article = shown(chat).get(shown(chat).size() - 1);
        assertEquals(SERVICE, article.getFromAccount());
        assertTrue(article.getAttachment() instanceof ServiceNumAttachment);

        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // measure(0, 0) passes UNSPECIFIED specs; the layout call then gives the list a 1080×1920
        // area so rows are created and findViewByPosition can return the last one.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(shown(chat).size() - 1);
        assertEquals("This week's news",
                ((TextView) row.findViewById(R.id.message_item_service_num_item_title)).getText().toString());
        // A fresh MainActivity opened afterwards must list exactly one session, whose digest is
        // the article's title.
        RecyclerView sessions = Robolectric.buildActivity(com.ixtavan.ei.main.MainActivity.class).setup().get().findViewById(R.id.recyclerView);
        Waits.until(() -> sessions.getChildCount() == 1);
        assertEquals("the message tab's row", "This week's news", ((TextView) sessions.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void theMenusMoreOpensItsEntriesWhichSendTheGuideAndOpenTheHelpPage() {
        // Opens the service chat directly, skipping the contacts list; the menu then loads as in
        // the test above.
        SessionHelper.startP2PSession(app, SERVICE, true, null, true);
        ServiceNumActivity chat = SignIn.next(ServiceNumActivity.class);
        Waits.until(() -> menuEntry(chat, "More") != null);

        menuEntry(chat, "More").performClick();
        // More opens a popup window, so the inner entries are read from the latest popup's content
        // view.
        ViewGroup inner = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.inner_menu_container);
        // Two inner entries are expected: Guide at index 0 and the help page at index 1.
        assertEquals(2, inner.getChildCount());
        assertEquals("Guide", ((TextView) inner.getChildAt(0).findViewById(R.id.inner_menu_text)).getText().toString());
        inner.getChildAt(0).performClick();
        Waits.until(() -> !shown(chat).isEmpty());
        // The Guide entry makes a text message with this content appear as the newest shown
        // message.
        assertEquals("Getting started", shown(chat).get(shown(chat).size() - 1).getContent());

        // More is tapped again, and the inner container is looked up again from the newest popup
        // rather than reused from the first one.
        menuEntry(chat, "More").performClick();
        inner = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.inner_menu_container);
        inner.getChildAt(1).performClick();
        // The second entry starts an activity; its intent's url extra must end in the help page
        // path, and the url is also the failure message.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull("the help page opens", page);
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("h5/help.html"));
    }

    @Test
    public void theChatsMoreButtonOpensTheServiceProfile() {
        // Uses the two-argument overload, which still routes SERVICE to the service chat.
        SessionHelper.startP2PSession(app, SERVICE);
        ServiceNumActivity chat = SignIn.next(ServiceNumActivity.class);
        chat.findViewById(R.id.moreImageView).performClick();
        // Runs posted main-looper work so that the profile start has been recorded before it is
        // read.
        ShadowLooper.idleMainLooper();

        // Read from the chat's shadow, because the chat, not the application, started the profile.
        Intent toProfile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ServiceNumberProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        // Built from the started intent, so the profile receives the same extras the chat sent.
        ServiceNumberProfileActivity profile = Robolectric.buildActivity(ServiceNumberProfileActivity.class, toProfile).setup().get();
        assertEquals("HR Assistant", ((TextView) profile.findViewById(R.id.serviceNumberName)).getText().toString());
        // The introduction text must begin with the account's name.
        assertTrue(((TextView) profile.findViewById(R.id.serviceNumberIntroduction)).getText().toString().startsWith("HR Assistant"));
    }

    @Test
    public void aSystemCardShowsInTheSystemChatAndItsLinkOpensTheBalanceDeals() {
        // The first call asks for SYSTEM's info, and the wait repeats the call until it is
        // non-null; only after that is the session started and the screen checked to be
        // SystemNumActivity.
        NimUIKit.getUserInfoProvider().getUserInfo(SYSTEM);
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo(SYSTEM) != null);
        SessionHelper.startP2PSession(app, SYSTEM);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemNumActivity.class.getName(), intent.getComponent().getClassName());
        SystemNumActivity chat = Robolectric.buildActivity(SystemNumActivity.class, intent).setup().get();
        tagReads(chat, "系统号", R.drawable.message_contact_system_num_type_text_view_bg);

        // The card JSON is parsed by CustomAttachParser into an attachment; its title and subtitle
        // texts are what the row must show, and its one link's url is what the tap follows.
        String card = "{\"type\":26,\"data\":{\"title\":{\"text\":\"Balance changed\",\"size\":16},"
                + "\"subTitle\":{\"text\":\"+8.80\",\"size\":14},"
                + "\"links\":[{\"text\":\"View deals\",\"size\":14,\"url\":\"lingxi-systemNumber://balanceRecord\"}]}}";
        // Delivers from SYSTEM a custom message addressed to ME, with the card as its attachment
        // and the title as its text.
        StandInIM.send(SYSTEM, MessageBuilder.createCustomMessage(ME, SessionTypeEnum.P2P, "Balance changed",
                new CustomAttachParser().parse(card)));
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // The list is fetched once; the wait below polls its isEmpty until the card arrives.
        List<IMMessage> shown = ((MsgAdapter) list.getOriginAdapter()).getData();
        Waits.until(() -> !shown.isEmpty());
        list.measure(0, 0);
        // Laid out in a 1080×1920 area so the card's row exists before it is looked up by
        // position.
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(shown.size() - 1);
        assertEquals("Balance changed", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("+8.80", ((TextView) row.findViewById(R.id.item_subtitle)).getText().toString());

        ((View) row.findViewById(R.id.item_detail).getParent()).performClick();
        // Tapping the container of item_detail follows the card's link; the started intent is read
        // from the application's shadow.
        Intent toDeals = shadowOf(app).getNextStartedActivity();
        assertNotNull("the link opens the balance deals", toDeals);
        // The activity started for the link must have Balance in its class name.
        assertTrue(toDeals.getComponent().getClassName().contains("Balance"));
    }
}
