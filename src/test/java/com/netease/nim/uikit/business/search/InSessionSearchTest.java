/*
 * Robolectric tests for searching inside one chat. Messages are seeded through StandInIM, and the
 * search screen is opened either from a chat's settings entry or through
 * SearchInSessionActivity.start for a team. Results are then read from the adapters of the
 * screen's RecyclerViews. Most polls run a layout pass first, because Robolectric lays out nothing
 * on its own and RecyclerView only creates rows once it has a size. The tests cover the sender
 * filter, a member search after a failed one, the files tab, the pictures-and-videos tab, opening
 * a hit in its chat record, and forwarding a message to another chat.
 */
package com.netease.nim.uikit.business.search;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.SignIn;
import com.google.android.material.tabs.TabLayout;
import com.netease.nim.uikit.business.search.fragment.SearchInSessionFileFragment;
import com.netease.nim.uikit.business.search.fragment.SearchInSessionPicAndVideoFragment;
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionPictureActivity;
import com.netease.nim.uikit.business.search.view.FilterSessionMemberActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Robolectric;
import android.widget.TextView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.contact.activity.UserProfileActivity;
import com.netease.nim.uikit.business.search.adapter.SearchFilterMessageAdapter;
import com.netease.nim.uikit.business.search.data.MessageItem;
import com.netease.nim.uikit.business.search.view.SearchInSessionActivity;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter;
import com.ixtavan.ei.contact.ui.SelectConversationActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-session search: from a chat's settings, a keyword searched in that chat and a hit opened in its chat record; a message forwarded to another chat. */
@RunWith(RobolectricTestRunner.class)
public class InSessionSearchTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        StandInIM.reset();
        SignIn.as("ei10001", "Lin Xiao");
    }

    /**
     * Measures and lays the view out at 1080x4000 with EXACTLY specs; the tall height lets more
     * rows fit, so getChildAt and findViewHolderForAdapterPosition return rows further down a
     * list.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** In-session search of the chat with ei10002, opened from the chat's settings. */
    private static SearchInSessionActivity openSearch() {
        // Defaults to the settings' search-history entry; the media test passes the media entry
        // instead.
        return openSearch(R.id.rl_message_search_history);
    }

    /** In-session search of the chat with ei10002, opened from this entry of the chat's settings. */
    private static SearchInSessionActivity openSearch(int entry) {
        // Every step opens the next screen: the route starts the settings, the click on the entry
        // starts the search, and SignIn.next is used to reach each new activity.
        ARouter.getInstance().build("/message/profile").withString("sessionId", "ei10002")
                .navigation(RuntimeEnvironment.getApplication());
        UserProfileActivity profile = SignIn.next(UserProfileActivity.class);
        profile.findViewById(entry).performClick();
        return SignIn.next(SearchInSessionActivity.class);
    }

    /** The search box's hint (or its notice on the pictures tab) reads (4.5:1) on the box. */
    private static void assertHintReads(SearchInSessionActivity search) throws Exception {
        EditText box = search.findViewById(R.id.searchEditText);
        // The background colour is the first pixel of the raw image the box's background was
        // created from; OR-ing in 0xFF000000 forces full alpha, because
        // ColorUtils.calculateContrast rejects a background that is not opaque.
        int back = javax.imageio.ImageIO.read(search.getResources().openRawResource(shadowOf(
                search.findViewById(R.id.searchRelativeLayout).getBackground()).getCreatedFromResId())).getRGB(0, 0) | 0xFF000000;
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(box.getCurrentHintTextColor(), back);
        assertTrue(box.getHint() + " reads at contrast " + contrast, contrast >= 4.5);
    }

    /** The message hits once at least [atLeast] have come; the list is left in list[0]. */
    private static List<String> hits(SearchInSessionActivity search, RecyclerView[] list, int atLeast) {
        // Each poll lays the window out again and looks the list up again, because the list may be
        // filled or replaced after the text changes.
        Waits.until(() -> {
            layout(search.getWindow().getDecorView());
            list[0] = search.findViewById(R.id.rl_message_list);
            // The null checks come first, so a list or adapter that does not exist yet ends the
            // poll as false instead of throwing.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= atLeast;
        });
        assertNotNull("no message list", list[0]);
        List<String> found = new ArrayList<>();
        // Reads the adapter's data rather than the rows on screen, so hits outside the laid-out
        // area still count; the cast expects the list to use SearchFilterMessageAdapter.
        for (MessageItem m : ((SearchFilterMessageAdapter) list[0].getAdapter()).getData()) found.add(m.getChattingMsg().getMessage());
        return found;
    }

    @Test
    public void theSenderFilterKeepsOnlyThePickedMembersHits() {
        // Two budget messages, one from each side; with the filter on, only the peer's may remain.
        StandInIM.sendText("ei10002", "ei10001", "budget from Zhou");
        StandInIM.sendText("ei10001", "ei10002", "budget from me");
        SearchInSessionActivity search = openSearch();
        Waits.until(() -> NimUIKit.getUserInfoProvider().getUserInfo("ei10001") != null); // fetched at sign-in
        search.findViewById(R.id.ll_filter).performClick();
        search.findViewById(R.id.tv_all_sender).performClick();
        // The sender filter starts FilterSessionMemberActivity for a result. The test builds that
        // activity from the captured intent and later passes its result back by hand, because
        // Robolectric does not deliver results between activities by itself.
        ShadowActivity.IntentForResult toPick = shadowOf(search).getNextStartedActivityForResult();
        FilterSessionMemberActivity pick = Robolectric.buildActivity(FilterSessionMemberActivity.class, toPick.intent).setup().get();
        RecyclerView members = pick.findViewById(R.id.recyclerView);
        String peer = "Chen Mo";
        // Laying out first gives the member list its rows; without it getChildCount is 0 and
        // peerRow stays null.
        layout(pick.getWindow().getDecorView());
        View peerRow = null;
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView name = members.getChildAt(i).findViewById(R.id.groupShowNameTextView);
            // If the name appears on more than one row, the last one found wins.
            if (name != null && peer.contentEquals(name.getText())) peerRow = name;
        }
        assertNotNull("the chat's members are listed", peerRow);
        while (!peerRow.hasOnClickListeners()) peerRow = (View) peerRow.getParent(); // the row inside its swipe frame
        peerRow.performClick();
        // The selected-count text works as the confirm button; its click sets the picker's result
        // code and intent, which the next line hands to the search screen.
        pick.findViewById(R.id.totalSelectCountTextView).performClick();
        shadowOf(search).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        ((EditText) search.findViewById(R.id.searchEditText)).setText("budget");
        RecyclerView[] list = new RecyclerView[1];
        // hits returns as soon as one hit exists, so the outer poll keeps going while unfiltered
        // results still show both messages, and stops only at exactly one.
        Waits.until(() -> hits(search, list, 1).size() == 1);
        assertEquals(Arrays.asList("budget from Zhou"), hits(search, list, 1));
    }

    @Test
    public void aMemberSearchAfterAFailedOneStillFindsTheMember() throws Exception {
        // A three-member team created by the signed-in user, so the member picker has ei10002 and
        // ei10003 to offer.
        String team = StandInIM.createTeam("ei10001", "Budget crew", Arrays.asList("ei10002", "ei10003")).getId();
        // Started from a throwaway Activity rather than from chat settings, because this session
        // is a team.
        SearchInSessionActivity.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), team, SessionTypeEnum.Team);
        SearchInSessionActivity search = SignIn.next(SearchInSessionActivity.class);
        search.findViewById(R.id.ll_filter).performClick();
        search.findViewById(R.id.tv_all_sender).performClick();
        FilterSessionMemberActivity pick = Robolectric.buildActivity(FilterSessionMemberActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        // members holds the full member list and found the separate list of search hits; only
        // found is read after typing.
        RecyclerView members = pick.findViewById(R.id.recyclerView), found = pick.findViewById(R.id.mainSearchRecyclerView);
        Waits.until(() -> members.getAdapter().getItemCount() > 0); // the team's members have come
        EditText box = pick.findViewById(R.id.searchEditText);
        View searching = pick.findViewById(R.id.searchProcessLinearLayout);

        // the member search fails once, while the server is down
        boolean[] refused = {false};
        // Replaces the member-search route with one that records the request and fails with a 500;
        // refused[0] shows the request reached the backend.
        backend.LocalBackend.route("eiQuery/team/getSessionMemberList", req -> {
            refused[0] = true;
            throw new backend.LocalBackend.Fail(500, "server busy");
        });
        try {
            box.setText("Zhou");
            // Waits both for the failed request and for the progress view to hide, so the screen
            // has finished handling the failure before the route is restored.
            Waits.until(() -> refused[0] && !searching.isShown());
        } finally { // the search backend's own routes again
            // Runs in finally so the normal routes come back even if the wait throws; register is
            // private, hence setAccessible, and it is invoked with a null target, so it is static.
            java.lang.reflect.Method register = backend.SearchBackend.class.getDeclaredMethod("register");
            register.setAccessible(true);
            register.invoke(null);
        }
        assertTrue("the search was sent", refused[0]);

        // A new query after the failure must still show a hit, so the failed search cannot leave
        // the screen stuck.
        box.setText("Chen");
        Waits.until(() -> {
            layout(pick.getWindow().getDecorView());
            // Layout runs on each poll so the hits list has rows to count.
            return found.isShown() && found.getChildCount() == 1;
        });
        assertTrue("the next search shows its hit", found.isShown() && found.getChildCount() == 1);
        assertEquals("Chen Mo", ((TextView) found.getChildAt(0).findViewById(R.id.groupShowNameTextView)).getText().toString());
    }

    @Test
    public void theFilesTabListsAFileSentInTheChat() throws Exception {
        // A tiny file in the app cache gives createFileMessage a real file; only its name matters,
        // since the search below is for "plan".
        java.io.File plan = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        java.nio.file.Files.write(plan.toPath(), "plan".getBytes());
        StandInIM.send("ei10001", MessageBuilder.createFileMessage("ei10002", SessionTypeEnum.P2P, plan, "plan.pdf"));
        SearchInSessionActivity search = openSearch();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("plan");
        ((TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(1).select();
        SearchInSessionFileFragment[] files = new SearchInSessionFileFragment[1];
        Waits.until(() -> { // the pager slides to the files tab
            layout(search.getWindow().getDecorView());
            // Runs main-looper tasks due within the next 100 ms, so the pager's slide and fragment
            // work move forward between polls.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Only a fragment whose view exists counts, since a pager can hold fragment instances
            // that have no view yet.
            search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchInSessionFileFragment && f.getView() != null)
                    .findFirst().ifPresent(f -> files[0] = (SearchInSessionFileFragment) f);
            return files[0] != null;
        });
        assertNotNull("the files tab shows", files[0]);

        RecyclerView list = files[0].requireView().findViewById(R.id.rl_message_list);
        Waits.until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        // The ternary turns a missing adapter into a count of 0, so the assertion fails with a
        // message instead of an NPE.
        assertEquals("the sent file is listed", 1, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
        layout(list);
        // A holder for position 0 exists only after the layout pass on the line above.
        TextView shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content);
        assertEquals("plan.pdf", shown.getText().toString());
        assertTrue(shown.getHeight() > 0);
    }

    @Test
    public void chatSettingsPicturesAndVideosListsSentPicturesAndAVideoUnderTheirDateAndATapOpensTheViewer() throws Exception {
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // try-with-resources closes the stream, so the 40x30 PNG is complete before the image
        // messages point to it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.io.File mp4 = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(mp4.toPath(), "clip".getBytes());
        StandInIM.send("ei10001", MessageBuilder.createImageMessage("ei10002", SessionTypeEnum.P2P, png, "shot.png"));
        StandInIM.send("ei10001", MessageBuilder.createImageMessage("ei10002", SessionTypeEnum.P2P, png, "shot.png"));
        // 65000 ms is 65 seconds, 1 minute 5 seconds, which the duration label should show as
        // 01:05.
        StandInIM.send("ei10001", MessageBuilder.createVideoMessage("ei10002", SessionTypeEnum.P2P, mp4, 65000, 320, 240, "clip.mp4"));
        SearchInSessionActivity search = openSearch(R.id.message_user_profile_history_content_details_media);
        RecyclerView[] groups = new RecyclerView[1];
        Waits.until(() -> { // the screen opens on the tab, which loads the chat's media
            layout(search.getWindow().getDecorView());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchInSessionPicAndVideoFragment && f.getView() != null)
                    .findFirst().ifPresent(f -> groups[0] = f.requireView().findViewById(R.id.rl_message_list));
            // getItemCount counts date groups, not media, so 1 means all three messages fall under
            // the same date.
            return groups[0] != null && groups[0].getAdapter().getItemCount() == 1;
        });
        assertEquals("one date group", 1, groups[0] == null ? 0 : groups[0].getAdapter().getItemCount());
        assertHintReads(search); // its notice that pictures aren't searched by text
        layout(groups[0]);
        View group = groups[0].getChildAt(0);
        // A top above 0 means something, the date header, sits above the group inside the list.
        assertTrue("the group sits under its date header", group.getTop() > 0);
        RecyclerView cells = group.findViewById(R.id.rl_group_container);
        assertEquals(3, cells.getChildCount());
        List<String> videos = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            // Every cell must have a size and be square.
            assertTrue("a cell is " + cell.getWidth() + "x" + cell.getHeight(), cell.getHeight() > 0 && cell.getHeight() == cell.getWidth());
            if (cell.findViewById(R.id.ll_video_tip).isShown()) videos.add(((TextView) cell.findViewById(R.id.tv_duration)).getText().toString());
        }
        assertEquals("the video shows its length", Arrays.asList("01:05"), videos);
        // With one video among three cells, at least one of the first two is a picture; the code
        // taps the first cell unless it shows the video tip.
        View picture = cells.getChildAt(0).findViewById(R.id.ll_video_tip).isShown() ? cells.getChildAt(1) : cells.getChildAt(0);
        picture.performClick();
        SignIn.next(WatchSearchInSessionPictureActivity.class);
    }

    @Test
    public void aKeywordSearchedInTheChatOpensTheHitInItsRecord() throws Exception {
        // ei10003's budget message belongs to another chat and must not appear among the hits.
        StandInIM.sendText("ei10002", "ei10001", "budget draft attached");
        StandInIM.sendText("ei10002", "ei10001", "lunch?");
        StandInIM.sendText("ei10003", "ei10001", "budget elsewhere");
        IMMessage hit = StandInIM.sendText("ei10002", "ei10001", "budget approved");
        StandInIM.sendText("ei10002", "ei10001", "thanks");

        SearchInSessionActivity search = openSearch();
        assertHintReads(search);
        ((EditText) search.findViewById(R.id.searchEditText)).setText("budget");
        RecyclerView[] list = new RecyclerView[1];
        // only this chat's hits, newest first
        assertEquals(Arrays.asList("budget approved", "budget draft attached"), hits(search, list, 2));

        layout(list[0]);
        // Position 0 is the newest hit, "budget approved", whose record is checked below.
        RecyclerView.ViewHolder row = list[0].findViewHolderForAdapterPosition(0);
        assertNotNull("hit row not shown", row);
        row.itemView.performClick();

        SearchSessionResultActivity chat = SignIn.next(SearchSessionResultActivity.class);
        RecyclerView history = chat.findViewById(R.id.rv_msg_history);
        // Waits for at least the four messages of the chat with ei10002; the record lists them
        // oldest first and leaves out ei10003's message.
        Waits.until(() -> history.getAdapter() != null && ((MultiRetweetAdapter) history.getAdapter()).getData().size() >= 4);
        List<String> shown = new ArrayList<>();
        for (IMMessage m : ((MultiRetweetAdapter) history.getAdapter()).getData()) shown.add(m.getContent());
        assertEquals(Arrays.asList("budget draft attached", "lunch?", "budget approved", "thanks"), shown);
        // Comparing uuids at index 2 shows the record opened on the very message that was hit, not
        // only on text that matches.
        assertEquals(hit.getUuid(), ((MultiRetweetAdapter) history.getAdapter()).getData().get(2).getUuid());
    }
    @Test
    public void aMessageForwardedToAnotherChatArrivesThere() {
        IMMessage budget = StandInIM.sendText("ei10002", "ei10001", "budget approved");
        StandInIM.sendText("ei10003", "ei10001", "hi");
        // withSerializable needs a Serializable value, which ArrayList is.
        ArrayList<IMMessage> picked = new ArrayList<>(Arrays.asList(budget));
        // as a hit's or a chat message's forward action opens it
        ARouter.getInstance().build("/contact/select/conversation").withSerializable("selectMessageList", picked)
                .withBoolean("isMergeForward", false).withBoolean("isSingleForward", true)
                .navigation(RuntimeEnvironment.getApplication());
        SelectConversationActivity select = SignIn.next(SelectConversationActivity.class);
        RecyclerView chats = select.findViewById(com.ixtavan.ei.contact.R.id.recyclerOriginView);
        int[] at = {-1};
        Waits.until(() -> {
            // Finds ei10003 in the recent-chat list; if the id appears more than once, the last
            // index found is kept.
            for (int i = 0; i < select.getRecentPersonList().size(); i++)
                if ("ei10003".equals(select.getRecentPersonList().get(i).getContactId())) at[0] = i;
            return at[0] >= 0;
        });
        assertTrue("the chat is not offered", at[0] >= 0);
        layout(chats);
        // Adapter positions are shifted by one for the header, so the row for list index at[0] is
        // at adapter position at[0] + 1.
        chats.findViewHolderForAdapterPosition(at[0] + 1).itemView.performClick(); // after the header
        // The confirm dialog's positive button is what sends the forward.
        ShadowDialog.getLatestDialog().findViewById(com.ixtavan.ei.contact.R.id.positive).performClick();

        MsgService msgs = NIMClient.getService(MsgService.class);
        // Polls ei10003's recent contact until its last message is the forwarded text.
        Waits.until(() -> msgs.queryRecentContact("ei10003", SessionTypeEnum.P2P) != null
                && "budget approved".equals(msgs.queryRecentContact("ei10003", SessionTypeEnum.P2P).getContent()));
        assertEquals("budget approved", msgs.queryRecentContact("ei10003", SessionTypeEnum.P2P).getContent());
        // The forward arrives from the signed-in user, not under the name of the original sender,
        // ei10002.
        assertEquals("ei10001", msgs.queryRecentContact("ei10003", SessionTypeEnum.P2P).getFromAccount());
    }
}
