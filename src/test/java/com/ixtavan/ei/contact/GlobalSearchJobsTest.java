/*
 * Drives the global search screens under Robolectric against a local backend, seeding messages and
 * teams through StandInIM before each search. Each test seeds data, then calls searchFor to open
 * the search activity by route, type the words and wait for a row of a given search type. It then
 * uses tapRow to click rows and SignIn.next to take up each activity a click opens. rowOfType and
 * count read the adapter's SearchType list, and highlighted finds the one history row carrying the
 * highlight colour. The backend starts once per class, and each test begins with a reset IM and
 * the same signed-in user.
 */
package com.ixtavan.ei.contact;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.SignIn;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.Rows;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.search.SearchType;
import com.ixtavan.ei.contact.ui.adapter.SearchAdapter;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Global search: people, teams and chat records from one box, and a chat-record hit opened in its chat. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once for the whole class, so all tests share one started backend.
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        // Clears the messages and teams of the previous test so that the counts each test asserts,
        // such as two hits in one session, see only its own data.
        StandInIM.reset();
        SignIn.as("ei10001", "Lin Xiao");
    }

    private static void tapRow(RecyclerView list, int position) {
        // A RecyclerView lays out no children until measured and laid out, and
        // findViewHolderForAdapterPosition gives null for a row not laid out; a fixed 1080 by 4000
        // px frame gives holders to rows deep in the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the position rather than a NullPointerException when the row lies outside the
        // laid-out 4000 px.
        assertNotNull("row " + position + " is not shown", holder);
        holder.itemView.performClick();
    }

    /** Opens global search, types the words and waits for a row of the type: the results' list. */
    private static RecyclerView searchFor(String words, int type) {
        ARouter.getInstance().build("/contact/global/search").navigation(RuntimeEnvironment.getApplication());
        com.ixtavan.ei.contact.ui.GlobalSearchActivity search = SignIn.next(com.ixtavan.ei.contact.ui.GlobalSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchEditText)).setText(words);
        RecyclerView results = search.findViewById(R.id.mainSearchRecyclerView);
        // The adapter can still be null when the text is set, so it is checked before being cast;
        // the call returns only once a row of the asked type exists, never on an empty result.
        Waits.until(() -> results.getAdapter() != null && rowOfType((SearchAdapter) results.getAdapter(), type) >= 0);
        return results;
    }

    /**
     * Gives the first index with the type, or -1 when none has it; with row types [1, 9, 9] and
     * type 9 it returns 1.
     */
    private static int rowOfType(SearchAdapter adapter, int type) {
        List<SearchType> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) if (data.get(i).getSearchType() == type) return i;
        return -1;
    }

    @Test
    public void aChatRecordHitOpensTheChatAtThatMessage() {
        // Four messages in one chat, two of them containing the word, so the session holds two
        // hits and the third message is the newer one.
        StandInIM.sendText("ei10002", "ei10001", "release notes draft");
        StandInIM.sendText("ei10002", "ei10001", "lunch?");
        IMMessage hit = StandInIM.sendText("ei10002", "ei10001", "final release notes");
        StandInIM.sendText("ei10002", "ei10001", "thanks");

        RecyclerView results = searchFor("release", 9);
        int chats = rowOfType((SearchAdapter) results.getAdapter(), 9);
        assertTrue("no chat-record entry", chats >= 0);
        tapRow(results, chats);

        // the chat records, one row per session with its count of hits
        com.ixtavan.ei.contact.ui.GlobalSearchDetailActivity detail = SignIn.next(com.ixtavan.ei.contact.ui.GlobalSearchDetailActivity.class);
        RecyclerView sessions = detail.findViewById(R.id.mainSearchRecyclerView);
        Waits.until(() -> sessions.getAdapter() != null && rowOfType((SearchAdapter) sessions.getAdapter(), 5) >= 0);
        // Reads the rendered row text, so it checks that the count of two hits actually reaches
        // the screen.
        assertTrue(Rows.shown(sessions).toString(), Rows.shown(sessions).stream().anyMatch(r -> r.contains("2条相关聊天记录")));
        tapRow(sessions, rowOfType((SearchAdapter) sessions.getAdapter(), 5));

        // the session's two hits
        com.ixtavan.ei.contact.ui.ChatRecordDetailActivity records = SignIn.next(com.ixtavan.ei.contact.ui.ChatRecordDetailActivity.class);
        RecyclerView hits = records.findViewById(R.id.mainSearchRecyclerView);
        Waits.until(() -> hits.getAdapter() != null && rowOfType((SearchAdapter) hits.getAdapter(), 10) >= 0);
        List<String> texts = new ArrayList<>();
        for (SearchType t : ((SearchAdapter) hits.getAdapter()).getData()) {
            if (t.getSearchType() == 10) texts.add(((com.ixtavan.ei.contact.data.vo.ChatRecordDetailSearchResult) t).getChattingMessage().getMessage());
        }
        // The hits are listed newest first: the third message comes before the first one sent.
        assertEquals(java.util.Arrays.asList("final release notes", "release notes draft"), texts);
        List<String> hitRows = Rows.shown(hits);
        assertTrue(hitRows.toString(), hitRows.stream().anyMatch(r -> r.contains("final release notes")) && hitRows.stream().anyMatch(r -> r.contains("release notes draft")));
        // Taps the first hit row, which by the order just asserted is the newest hit.
        tapRow(hits, rowOfType((SearchAdapter) hits.getAdapter(), 10));

        // the chat around the newest hit, the hit marked
        SearchSessionResultActivity chat = SignIn.next(SearchSessionResultActivity.class);
        RecyclerView history = chat.findViewById(com.ixtavan.ei.message.R.id.rv_msg_history);
        // Waits for all four messages, so the history shows the whole conversation around the hit,
        // not just the hit.
        Waits.until(() -> history.getAdapter() != null && ((MultiRetweetAdapter) history.getAdapter()).getData().size() >= 4);
        MultiRetweetAdapter adapter = (MultiRetweetAdapter) history.getAdapter();
        List<String> shown = new ArrayList<>();
        for (IMMessage m : adapter.getData()) shown.add(m.getContent());
        // The history keeps the sent order and includes the messages that did not match.
        assertEquals(java.util.Arrays.asList("release notes draft", "lunch?", "final release notes", "thanks"), shown);
        View content = chat.findViewById(android.R.id.content);
        // The list must fill more than two thirds of the content; with content 1800 px high it
        // must exceed 1200 px.
        assertTrue("the record list is " + history.getHeight() + " of " + content.getHeight() + " px", history.getHeight() > content.getHeight() * 2 / 3);
        // the title bar: its back icon (added after the title) and the title apart, the records right under it
        android.view.ViewGroup bar = chat.findViewById(com.ixtavan.ei.library.R.id.titleBarLayout);
        // The back icon is taken as the bar's child at index 1.
        View title = chat.findViewById(com.ixtavan.ei.message.R.id.tv_name), back = bar.getChildAt(1);
        assertEquals("会话记录详情", ((android.widget.TextView) title).getText().toString());
        int[] titleAt = new int[2], backAt = new int[2], barAt = new int[2], historyAt = new int[2];
        title.getLocationInWindow(titleAt);
        back.getLocationInWindow(backAt);
        bar.getLocationInWindow(barAt);
        history.getLocationInWindow(historyAt);
        // The title's left edge may not start before the back icon's right edge.
        assertTrue("the title at x " + titleAt[0] + " clears the back icon ending at " + (backAt[0] + back.getWidth()), titleAt[0] >= backAt[0] + back.getWidth());
        // The history's top must equal the bar's bottom exactly, with no gap and no overlap.
        assertEquals("the records start under the title bar", barAt[1] + bar.getHeight(), historyAt[1]);
        // the hit's row flashed its highlight; the others did not
        assertEquals(2, highlighted(history));
    }

    @Test
    public void aChatsFirstMessageOpensAtItsHitInP2PAndTeamChats() throws Exception {
        // One message with the word in a one-to-one chat and one in a team, so two sessions
        // appear, each with a single hit.
        IMMessage p2p = StandInIM.sendText("ei10003", "ei10001", "kickoff agenda");
        StandInIM.sendText("ei10003", "ei10001", "see you");
        com.netease.nimlib.sdk.team.model.Team team = StandInIM.createTeam("ei10002", "Design", java.util.Arrays.asList("ei10001", "ei10003"));
        IMMessage inTeam = StandInIM.sendTeamText("ei10002", team.getId(), "review agenda");

        RecyclerView results = searchFor("agenda", 9);
        tapRow(results, rowOfType((SearchAdapter) results.getAdapter(), 9));

        // one session row per chat, each with its one hit, which opens that chat at the hit
        com.ixtavan.ei.contact.ui.GlobalSearchDetailActivity detail = SignIn.next(com.ixtavan.ei.contact.ui.GlobalSearchDetailActivity.class);
        RecyclerView sessions = detail.findViewById(R.id.mainSearchRecyclerView);
        // Waits for exactly two session rows; the loop below taps both.
        Waits.until(() -> sessions.getAdapter() != null && count((SearchAdapter) sessions.getAdapter(), 5) == 2);
        // The team's row text starts with its name and a following space.
        assertTrue(Rows.shown(sessions).toString(), Rows.shown(sessions).stream().anyMatch(r -> r.startsWith("Design ")));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SignIn.clearTapGuard();
            // Assumes the session rows are adjacent, so the first such row plus 0 and plus 1
            // reaches both chats.
            tapRow(sessions, rowOfType((SearchAdapter) sessions.getAdapter(), 5) + i);
            SearchSessionResultActivity chat = SignIn.next(SearchSessionResultActivity.class);
            RecyclerView history = chat.findViewById(com.ixtavan.ei.message.R.id.rv_msg_history);
            Waits.until(() -> history.getAdapter() != null && !((MultiRetweetAdapter) history.getAdapter()).getData().isEmpty());
            MultiRetweetAdapter adapter = (MultiRetweetAdapter) history.getAdapter();
            int marked = highlighted(history);
            assertTrue("the hit is shown and marked", marked >= 0);
            // Records the uuid of the marked message in each opened chat.
            opened.add(adapter.getData().get(marked).getUuid());
        }
        // The session order is not fixed, so both lists are sorted to natural order before being
        // compared.
        opened.sort(null);
        List<String> hits = new ArrayList<>(java.util.Arrays.asList(p2p.getUuid(), inTeam.getUuid()));
        hits.sort(null);
        assertEquals("each chat shows its hit, marked", hits, opened);
    }

    @Test
    public void seeMoreListsEveryPersonFound() {
        RecyclerView results = searchFor("1000", 4);
        // the preview shows three people, then "see more"
        assertEquals(3, count((SearchAdapter) results.getAdapter(), 3));
        // Of the preview's rows, exactly two mention the ids 10002 or 10003.
        assertTrue(Rows.shown(results).toString(), Rows.shown(results).stream().filter(r -> r.contains("10002") || r.contains("10003")).count() == 2);
        // Opening this row must list seven people where the preview showed three.
        tapRow(results, rowOfType((SearchAdapter) results.getAdapter(), 4));

        com.ixtavan.ei.contact.ui.GlobalSearchDetailActivity more = SignIn.next(com.ixtavan.ei.contact.ui.GlobalSearchDetailActivity.class);
        RecyclerView people = more.findViewById(R.id.mainSearchRecyclerView);
        Waits.until(() -> people.getAdapter() != null && count((SearchAdapter) people.getAdapter(), 3) == 7);
        assertEquals(7, count((SearchAdapter) people.getAdapter(), 3));
    }

    @Test
    public void aResignedColleaguesLongNameGivesWayToHisStatus() {
        RecyclerView results = searchFor("Zhao", 3);
        // the hit as the search answers a resigned colleague with a 43-letter name (the stand-in's people are short-named)
        SearchAdapter adapter = (SearchAdapter) results.getAdapter();
        int hit = rowOfType(adapter, 3);
        // Replaces the found row's data with an Employee parsed by Gson, giving a 43-letter name
        // along with hrStatus and department fields.
        adapter.getData().set(hit, new com.google.gson.Gson().fromJson("{\"name\":\"Zhao Qiang Maximilian Alexander Worthington\","
                + "\"searchField\":1,\"hrStatus\":\"I\",\"departmentPathName\":\"Engineering\"}", com.ixtavan.ei.common.search.Employee.class));
        // Marks the row changed so the next layout rebinds it with the replaced data.
        adapter.notifyItemChanged(hit);
        // legacy graphics draw each letter 1 px wide and wrap no line: in a list 120 px wide the name's line
        // (less 16dp paddings, the 36dp avatar and a 12dp gap at mdpi) holds 40 letters, as a phone's row holds about 37
        results.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // At 120 px wide, the line has room for 40 one-pixel letters, so the 43-letter name cannot
        // fit and must give way.
        results.layout(0, 0, 120, 4000);
        View row = results.findViewHolderForAdapterPosition(hit).itemView;
        android.widget.TextView name = row.findViewById(R.id.groupShowNameTextView), status = row.findViewById(R.id.hrStatusTextView);
        assertTrue("the name keeps to one line and ends in an ellipsis (legacy graphics measure none)",
                name.getMaxLines() == 1 && name.getEllipsize() == android.text.TextUtils.TruncateAt.END);
        // The status's full text width rounded up; a width of 20.3 px, for instance, requires at
        // least 21 px.
        int whole = (int) Math.ceil(android.text.Layout.getDesiredWidth(status.getText(), status.getPaint()));
        int[] nameAt = new int[2], statusAt = new int[2], rowAt = new int[2];
        name.getLocationInWindow(nameAt);
        status.getLocationInWindow(statusAt);
        row.getLocationInWindow(rowAt);
        // The status must be visible and not cut short by the long name.
        assertTrue(status.getText() + " is " + status.getWidth() + " of its " + whole + " px", status.isShown() && status.getWidth() >= whole);
        // The name must end before the status starts, and the status must end inside the row's end
        // padding.
        assertTrue("the name ends before " + status.getText() + ", which ends inside the row",
                nameAt[0] + name.getWidth() <= statusAt[0] && statusAt[0] + status.getWidth() <= rowAt[0] + row.getWidth() - row.getPaddingEnd());
    }

    @Test
    public void aTeamsLongNameKeepsToOneLineInTheResults() {
        String teamName = "Northern Region Infrastructure Modernisation Programme Steering Committee";
        // A team with a long name that only the signed-in user joins, so the search finds it.
        StandInIM.createTeam("ei10002", teamName, java.util.Collections.singletonList("ei10001"));
        RecyclerView results = searchFor("Northern", 6);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 4000);
        // The list is laid out first so the team's row has a holder.
        android.widget.TextView name = results.findViewHolderForAdapterPosition(rowOfType((SearchAdapter) results.getAdapter(), 6))
                .itemView.findViewById(R.id.onlySearchNameTextView);
        // The full name stays in the text; only the view's ellipsis may shorten it on screen.
        assertEquals(teamName, name.getText().toString());
        assertTrue("the name keeps to one line and ends in an ellipsis (legacy graphics measure none)",
                name.getMaxLines() == 1 && name.getEllipsize() == android.text.TextUtils.TruncateAt.END);
    }

    /**
     * Counts every row of the type; it returns 0 on an empty list.
     */
    private static int count(SearchAdapter adapter, int type) {
        int n = 0;
        for (SearchType t : adapter.getData()) if (t.getSearchType() == type) n++;
        return n;
    }

    /** The row whose search anchor took the highlight colour. */
    private static int highlighted(RecyclerView list) {
        // Lays the list out like tapRow so that each of its rows has a holder to inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Runs the tasks queued on the main looper, so a highlight set by a posted task is in
        // place before backgrounds are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The colour is resolved from resources, so it matches the one the screen applies.
        int color = RuntimeEnvironment.getApplication().getColor(com.ixtavan.ei.message.R.color.color_FFF4EB);
        int found = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Rows without a holder cannot be checked and are passed over.
            if (h == null) continue;
            android.graphics.drawable.Drawable bg = h.itemView.findViewById(com.ixtavan.ei.message.R.id.search_anchor_view).getBackground();
            // Only a ColorDrawable of exactly this colour counts; any other background is not a
            // highlight.
            if (bg instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) bg).getColor() == color) {
                // Fails as soon as a second highlighted row appears.
                assertEquals("more than one row highlighted", -1, found);
                found = i;
            }
        }
        // Gives -1 when no row is highlighted; in the first test the hit sits at index 2 of the
        // four messages.
        return found;
    }
}
