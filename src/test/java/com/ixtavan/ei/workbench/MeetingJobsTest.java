/*
 * Robolectric tests drive the workbench's video meeting screens against a local backend: the
 * meeting list with its tabs, search, calendar range, pull-to-refresh and swipe delete; the create
 * and edit form with its speaker and joiner pickers; entering a live room; the QR code page; and
 * playback of an over meeting. The backend starts once for the class and its meetings outlive each
 * test, so each test gives its subjects its own prefix and filters or searches on it. Each test
 * signs in before it runs, seeds meetings through the app's repository, then opens the list page
 * and reads its rows. The until helper polls the main looper while responses arrive, and subjects
 * lays out the list so its children match the adapter's data.
 */
package com.ixtavan.ei.workbench;

import com.ixtavan.ei.Waits;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.haibin.calendarview.CalendarView;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.workbench.meeting.repo.MeetingApiRepository;
import com.ixtavan.ei.workbench.meeting.view.ChoiceJoinerActivity;
import com.ixtavan.ei.workbench.meeting.view.ChoiceSpeakerActivity;
import com.ixtavan.ei.workbench.meeting.view.CommonMeetingActivity;
import com.ixtavan.ei.workbench.meeting.view.MeetingQRCodeActivity;
import com.ixtavan.ei.workbench.meeting.view.VideoMeetingActivity;
import com.ixtavan.ei.workbench.meeting.vo.CreateCommonMeetingRequest;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import backend.LiveBackend;
import backend.WorkbenchBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video meeting jobs, from the meeting list the workbench's meeting app opens. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    /**
     * Offsets in milliseconds for seeding begin times: MINUTE is 60,000 and DAY is 24 × 60 ×
     * 60,000 = 86,400,000.
     */
    private static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class, so meetings seeded by one test are still there in the
        // next, which is why the list helpers filter by subject prefix.
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        // The display number and display name set here are what roomUsers later reports for this
        // user, as "number name".
        CurrentUserInfo user = new CurrentUserInfo();
        user.setImCode("ei10001");
        user.setName("linxiao");
        user.setDisplayName("Lin Xiao");
        user.setDepartment("R&D");
        user.setDisplayNumber("10001");
        AuthManager.getInstance().login("token-ei10001", user);
    }

    /** Runs the main looper, its clock moving (refresh animations), until the condition holds. */
    static void until(BooleanSupplier condition) {
        // The deadline comes from Waits.BOUND_MS; on timeout the loop just returns, so the
        // caller's next assertion is what reports the failure.
        long end = System.currentTimeMillis() + Waits.BOUND_MS;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            // Idling advances the looper clock by 50 ms, running posted and delayed tasks such as
            // refresh animations, and the short sleep lets work on other threads finish before the
            // condition is checked again.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, without restoring the interrupt flag.
                return;
            }
        }
    }

    /** A meeting made through the app's own repository, beginning at [begin] and lasting [hours] (form code). */
    static String seed(String subject, long begin, int hours) {
        // "[]" is an empty joiner list in the JSON text form the meeting form sends.
        return seed(subject, begin, hours, "[]");
    }

    /** The same, with its joiners as the form sends them (JSON text). */
    static String seed(String subject, long begin, int hours, String joiners) {
        // blockingFirst waits for the repository's response, so the meeting exists in the backend
        // before any page is opened, and the id is taken from the response data. The begin time
        // goes as epoch milliseconds in decimal text, and the same user is both originator and
        // speaker.
        return MeetingApiRepository.Companion.getINSTANCE().createCommonMeeting(new CreateCommonMeetingRequest(
                String.valueOf(begin), hours, "linxiao", "Lin Xiao_R&D", "linxiao", "Lin Xiao_R&D", subject,
                joiners, 0, 0, Collections.emptyMap(), "", "Bearer token-ei10001")).blockingFirst().getData().getId();
    }

    static VideoMeetingActivity openMeetings() {
        // setup takes the activity through create, start, resume and visible, so its first list
        // load has already been started on return.
        return Robolectric.buildActivity(VideoMeetingActivity.class).setup().get();
    }

    static RecyclerView list(Activity page) {
        return page.findViewById(R.id.rv_meeting_list);
    }

    /** The subjects of the rows shown. */
    static List<String> subjects(Activity page) {
        List<String> out = new ArrayList<>();
        RecyclerView list = list(page);
        // Measuring and laying out to an exact 1080 × 20000 px makes the RecyclerView bind its
        // current data into child views without waiting for a drawn frame, so the loop below sees
        // rows for newly arrived data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView theme = list.getChildAt(i).findViewById(R.id.tv_meeting_theme);
            // Over meetings use a different row layout with its own subject view; a child that has
            // neither subject view adds nothing.
            if (theme == null) theme = list.getChildAt(i).findViewById(R.id.tv_over_meeting_theme);
            if (theme != null) out.add(theme.getText().toString());
        }
        return out;
    }

    /** The rows of this test's meetings (other tests' meetings share the backend). */
    static List<String> ours(Activity page) {
        List<String> out = new ArrayList<>();
        // Only subjects with the "L-" prefix are kept, so meetings seeded by other tests in the
        // shared backend do not change the counts.
        for (String subject : subjects(page)) if (subject.startsWith("L-")) out.add(subject);
        return out;
    }

    /**
     * Unlike subjects, this does no layout of its own, so it reads the children from the last
     * layout, which the until checks through subjects have just done.
     */
    static View row(Activity page, String subject) {
        RecyclerView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView theme = row.findViewById(R.id.tv_meeting_theme);
            if (theme == null) theme = row.findViewById(R.id.tv_over_meeting_theme);
            if (theme != null && subject.equals(theme.getText().toString())) return row;
        }
        throw new AssertionError(subject + " is not shown: " + subjects(page));
    }

    /** The text of the last toast shown (the app's toasts carry their text in their own view). */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Yields null both when no toast has been shown and when the toast's view has no prompt
        // text view.
        TextView text = toast == null ? null : toast.getView().findViewById(R.id.tv_prompt);
        return text == null ? null : text.getText().toString();
    }

    static void search(VideoMeetingActivity page, String keyword) {
        EditText search = page.findViewById(R.id.activity_video_meeting_search_et);
        search.setText(keyword);
        // Only the key-down of Enter is dispatched; the search must fire on that event for the
        // list to change.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static void pullDown(View pull) {
        // The pull is simulated at mid-width: down at y 10, twenty moves of 40 px each 16 ms
        // apart, then up at y 810 after 400 ms, an 800 px drag.
        float x = pull.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x, 810, 0));
    }

    /** Taps a tab once the list's refresh header has settled, as the user sees it (a tab's load runs through it). */
    static void tab(VideoMeetingActivity page, int index) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout refresh = page.findViewById(R.id.meeting_smartRefreshLayout);
        // Polls until the refresh header is back in its None state; if it never gets there the
        // wait runs out and the tab is selected anyway.
        until(() -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        ((TabLayout) page.findViewById(R.id.meeting_tab_layout)).getTabAt(index).select();
    }

    @Test
    public void meetingListShowsEachStateSearchesADayAndDeletesANotStartedOne() throws Exception {
        // Begin times relative to now: L-going began 10 minutes ago and lasts 2 h, so it is
        // ongoing; L-soon and L-later begin in 2 and 5 days; L-over began 3 h ago and lasted 1 h,
        // so it ended 2 h ago. Only L-going belongs on the first tab.
        long now = System.currentTimeMillis();
        seed("L-going", now - 10 * MINUTE, 2);
        String soon = seed("L-soon", now + 2 * DAY, 2);
        seed("L-later", now + 5 * DAY, 2);
        seed("L-over", now - 3 * 60 * MINUTE, 1);
        VideoMeetingActivity page = openMeetings();
        until(() -> subjects(page).contains("L-going"));
        assertEquals(Collections.singletonList("L-going"), ours(page));
        // one made meanwhile shows once the user pulls the list down
        seed("L-going-too", now - 5 * MINUTE, 2);
        pullDown(page.findViewById(R.id.meeting_smartRefreshLayout));
        until(() -> ours(page).size() == 2);
        assertTrue(ours(page).containsAll(java.util.Arrays.asList("L-going", "L-going-too")));
        // the last row's divider lies under the row, below its QR-code link
        View last = list(page).getChildAt(list(page).getChildCount() - 1);
        View divider = last.findViewById(R.id.item_meeting_bottom_divider);
        assertTrue("the divider is under the QR-code link", divider.isShown()
                && divider.getTop() >= last.findViewById(R.id.item_meeting_room_download_qrcode_btn).getBottom());

        // Tab 1 holds not-started meetings; the assertion below also checks that they are ordered
        // by begin time, sooner first.
        tab(page, 1);
        until(() -> subjects(page).contains("L-soon"));
        assertEquals(java.util.Arrays.asList("L-soon", "L-later"), ours(page));
        // The search keyword narrows the rows to this test's two meetings, so the full subject
        // list, not just the prefix filter, is compared from here on.
        search(page, "L-");
        until(() -> subjects(page).size() == 2);
        assertEquals(java.util.Arrays.asList("L-soon", "L-later"), subjects(page));

        // the date range: the day of L-soon only
        page.findViewById(R.id.activity_video_meeting_calendar_iv).performClick();
        DialogFragment calendar = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("calendar");
        CalendarView calendarView = calendar.requireView().findViewById(R.id.meeting_calendar_calendarView);
        // The picked day is the day L-soon begins; L-later begins three days after it, so a
        // one-day range keeps L-soon alone.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now + 2 * DAY);
        // onDayTapped is not public, so it is called by reflection to pick a day as a tap would.
        Method tap = CalendarView.class.getDeclaredMethod("onDayTapped", com.haibin.calendarview.Calendar.class);
        tap.setAccessible(true);
        com.haibin.calendarview.Calendar picked = new com.haibin.calendarview.Calendar();
        picked.setYear(day.get(Calendar.YEAR));
        // java.util.Calendar counts months from 0 while the library's Calendar takes them from 1,
        // so a day in March gives MONTH 2 and is set as 3.
        picked.setMonth(day.get(Calendar.MONTH) + 1);
        picked.setDay(day.get(Calendar.DAY_OF_MONTH));
        tap.invoke(calendarView, picked);
        // Confirming applies the chosen range, and the list reloads to the single matching row.
        calendar.requireView().findViewById(R.id.meeting_calendar_confirm_btn).performClick();
        until(() -> subjects(page).size() == 1);
        assertEquals(Collections.singletonList("L-soon"), subjects(page));

        // swipe menu of the originator's not-started meeting: edit, delete, off the row until it is dragged open
        ViewGroup swipe = (ViewGroup) list(page).getChildAt(0);
        // Each row is a swipe container whose first child is the menu; the originator's
        // not-started meeting gets two entries, edit then delete.
        ViewGroup menu = (ViewGroup) swipe.getChildAt(0);
        assertEquals(2, menu.getChildCount());
        assertTrue("the menu lies off the row", menu.getLeft() + menu.getTranslationX() >= swipe.getWidth());
        dragLeft(list(page), swipe);
        float left = menu.getLeft() + menu.getTranslationX();
        // The one-pixel slack allows for rounding when the menu's right edge settles on the row's
        // right edge.
        assertTrue("the dragged row shows its menu: " + left, left < swipe.getWidth() && left + menu.getWidth() <= swipe.getWidth() + 1);
        // Child 1 of the menu is delete; afterwards the row is gone from the list and the meeting
        // id is gone from the backend.
        menu.getChildAt(1).performClick();
        until(() -> subjects(page).isEmpty());
        assertTrue(subjects(page).isEmpty());
        for (JsonObject m : WorkbenchBackend.meetings()) assertFalse(soon.equals(m.get("id").getAsString()));
    }

    @Test
    public void aCommonMeetingIsCreatedThroughTheFormWithItsSpeakerAndParticipants() {
        // The add icon opens a dialog tagged "add"; choosing the common meeting starts the form,
        // which Robolectric only records, so the form is built from that recorded intent.
        VideoMeetingActivity page = Robolectric.buildActivity(VideoMeetingActivity.class).setup().get();
        page.findViewById(R.id.activity_video_meeting_add_iv).performClick();
        DialogFragment create = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("add");
        create.requireView().findViewById(R.id.create_meeting_common_tv).performClick();
        Intent formIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonMeetingActivity.class.getName(), formIntent.getComponent().getClassName());
        CommonMeetingActivity form = Robolectric.buildActivity(CommonMeetingActivity.class, formIntent).setup().get();

        // a form without a subject is refused before anything is sent
        int before = WorkbenchBackend.meetings().size();
        form.findViewById(R.id.activity_create_common_tv).performClick();
        // The refusal is shown as a toast carrying the app's missing-subject text.
        assertEquals("请填写会议主题", toast());

        ((EditText) form.findViewById(R.id.activity_create_common_theme)).setText("F-weekly");
        form.findViewById(R.id.activity_create_common_meeting_speaker_ll).performClick();
        Intent speakerIntent = shadowOf(form).getNextStartedActivity();
        // Picker activities are also only recorded when started, so each is built from its intent
        // and searched by a display name until exactly one person matches.
        ChoiceSpeakerActivity speaker = Robolectric.buildActivity(ChoiceSpeakerActivity.class, speakerIntent).setup().get();
        ((EditText) speaker.findViewById(R.id.activity_choice_joiner_input)).setText("张三");
        speaker.findViewById(R.id.activity_choice_joiner_search_ll).performClick();
        ListView found = speaker.findViewById(R.id.activity_choice_joiner_list);
        until(() -> found.getAdapter().getCount() == 1);
        // Clicking item 0 with no view picks that person; receiveResult then hands the picker's
        // result code and intent to the form the way onActivityResult would.
        found.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(speakerIntent, shadowOf(speaker).getResultCode(), shadowOf(speaker).getResultIntent());
        assertEquals("张三", ((TextView) form.findViewById(R.id.activity_create_common_speaker)).getText().toString());

        form.findViewById(R.id.activity_create_common_meeting_joiner_ll).performClick();
        Intent joinerIntent = shadowOf(form).getNextStartedActivity();
        ChoiceJoinerActivity joiner = Robolectric.buildActivity(ChoiceJoinerActivity.class, joinerIntent).setup().get();
        ((EditText) joiner.findViewById(R.id.activity_choice_joiner_input)).setText("研发");
        joiner.findViewById(R.id.activity_choice_joiner_search_ll).performClick();
        ListView people = joiner.findViewById(R.id.activity_choice_joiner_list);
        // Searching by department gives two people; the list is measured and laid out so its first
        // child exists to be tapped, and the form then shows that person's name as its joiner
        // text.
        until(() -> people.getAdapter().getCount() == 2);
        people.measure(0, 0);
        people.layout(0, 0, 1080, 2000);
        people.getChildAt(0).findViewById(R.id.item_speaker_ll).performClick();
        joiner.findViewById(R.id.activity_choice_joiner_complete).performClick();
        shadowOf(form).receiveResult(joinerIntent, shadowOf(joiner).getResultCode(), shadowOf(joiner).getResultIntent());
        assertEquals("张三", ((TextView) form.findViewById(R.id.activity_create_common_joiner)).getText().toString());

        assertEquals(before, WorkbenchBackend.meetings().size());
        // A valid submit finishes the form with RESULT_OK, and the backend record holds the picked
        // speaker's login name as speakerName and in attendList.
        form.findViewById(R.id.activity_create_common_tv).performClick();
        until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject made = null;
        for (JsonObject m : WorkbenchBackend.meetings()) if ("F-weekly".equals(m.get("subject").getAsString())) made = m;
        assertNotNull(made);
        assertEquals("zhangsan", made.get("speakerName").getAsString());
        assertTrue(made.get("attendList").toString().contains("zhangsan"));
    }

    @Test
    public void aMeetingMadeInTheAppIsEditedWithItsSpeakerAndJoinersKept() {
        // Two meetings three and four days ahead; only M-second has two joiners, and searching its
        // exact subject makes it the single row.
        long later = System.currentTimeMillis() + 3 * DAY;
        seed("M-first", later, 2, "[{\"name\":\"zhangsan\",\"showName\":\"张三\",\"type\":1}]");
        String id = seed("M-second", later + DAY, 2,
                "[{\"name\":\"lisi\",\"showName\":\"李四\",\"type\":1},{\"name\":\"wangwu\",\"showName\":\"王五\",\"type\":1}]");
        VideoMeetingActivity page = openMeetings();
        tab(page, 1);
        search(page, "M-second");
        until(() -> subjects(page).equals(Collections.singletonList("M-second")));
        ((ViewGroup) ((ViewGroup) list(page).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        CommonMeetingActivity form = Robolectric.buildActivity(CommonMeetingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView joiners = form.findViewById(R.id.activity_create_common_joiner);
        // The joiner text is filled in once the meeting's details load: the first joiner's show
        // name with a suffix, since there is more than one.
        until(() -> "李四等".contentEquals(joiners.getText()));
        assertEquals("李四等", joiners.getText().toString());
        // The speaker field shows the seeded speaker text, name and department joined as the
        // repository sent it.
        assertEquals("Lin Xiao_R&D", ((TextView) form.findViewById(R.id.activity_create_common_speaker)).getText().toString());

        // Submitting unchanged must keep the originator as speaker and both joiners in the record
        // with this id.
        form.findViewById(R.id.activity_create_common_tv).performClick();
        until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject edited = null;
        for (JsonObject m : WorkbenchBackend.meetings()) if (id.equals(m.get("id").getAsString())) edited = m;
        assertEquals("linxiao", edited.get("speakerName").getAsString());
        assertEquals(2, edited.getAsJsonArray("attendList").size());
    }

    @Test
    public void anOngoingMeetingEntersItsLiveRoomAndShowsItsSignInCode() {
        // Began 5 minutes ago and lasts 2 h, so it is ongoing and shows on the first tab with an
        // enter button.
        seed("E-going", System.currentTimeMillis() - 5 * MINUTE, 2);
        VideoMeetingActivity page = openMeetings();
        until(() -> subjects(page).contains("E-going"));
        JsonObject meeting = null;
        for (JsonObject m : WorkbenchBackend.meetings()) if ("E-going".equals(m.get("subject").getAsString())) meeting = m;

        row(page, "E-going").findViewById(R.id.tv_meeting_enter_common_room).performClick();
        Intent room = shadowOf(page).getNextStartedActivity();
        assertEquals(MentoringActivity.class.getName(), room.getComponent().getClassName());
        // The room intent carries the backend's roomId, stored as text and parsed here to a long,
        // and the meeting's sign.
        assertEquals(Long.parseLong(meeting.get("roomId").getAsString()), room.getLongExtra("roomId", 0));
        assertEquals(meeting.get("sign").getAsString(), room.getStringExtra("sign"));

        row(page, "E-going").findViewById(R.id.item_meeting_room_download_qrcode_btn).performClick();
        Intent qr = shadowOf(page).getNextStartedActivity();
        assertEquals(MeetingQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The QR image is loaded after the page starts, so the test waits for a drawable before
        // saving it and checking the saved toast.
        MeetingQRCodeActivity code = Robolectric.buildActivity(MeetingQRCodeActivity.class, qr).setup().get();
        android.widget.ImageView image = code.findViewById(R.id.qrcode_meeting);
        until(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        code.findViewById(R.id.save_qrcode).performClick();
        assertEquals(code.getString(R.string.message_team_qrcode_saved), toast());
    }

    @Test
    public void aMeetingMadeAfterAnEmptySearchShowsOnceTheListIsPulledDown() {
        VideoMeetingActivity page = openMeetings();
        View empty = page.findViewById(R.id.ll_empty_no_data);
        // The first load has finished once the adapter is set or the empty view shows, whichever
        // way it went.
        until(() -> list(page).getAdapter() != null || empty.getVisibility() == View.VISIBLE); // the first load
        // Nothing matches this keyword yet, so the empty view appears and the list is hidden.
        search(page, "N-late");
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(page).getVisibility());

        seed("N-late", System.currentTimeMillis() - 5 * MINUTE, 2);
        // The list shows only N-late after the pull, so the reload keeps the search keyword
        // applied.
        pullDown(page.findViewById(R.id.meeting_smartRefreshLayout));
        until(() -> list(page).getVisibility() == View.VISIBLE && subjects(page).contains("N-late"));
        assertEquals("the list shows again", View.VISIBLE, list(page).getVisibility());
        assertEquals("the empty view is gone", View.GONE, empty.getVisibility());
        assertEquals(Collections.singletonList("N-late"), subjects(page));
    }

    /** Enters the ongoing meeting's room from its row's enter button, as the signed-in user. */
    static ActivityController<MentoringActivity> enterRoom(String subject) {
        // Each call opens a fresh list page, searches the exact subject, taps its enter button and
        // builds the room activity through setup; the controller is returned so the caller can end
        // it.
        VideoMeetingActivity page = openMeetings();
        search(page, subject);
        until(() -> subjects(page).equals(Collections.singletonList(subject)));
        row(page, subject).findViewById(R.id.tv_meeting_enter_common_room).performClick();
        return Robolectric.buildActivity(MentoringActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    /** The room users of the meeting's room, "number name", as its room server holds them. */
    static Set<String> roomUsers(String subject) {
        // A TreeSet keeps the entries sorted and without duplicates, so the same user entering
        // twice counts once; if several meetings share the subject, the users of all their rooms
        // are merged.
        Set<String> out = new TreeSet<>();
        for (JsonObject m : WorkbenchBackend.meetings()) {
            if (!subject.equals(m.get("subject").getAsString())) continue;
            LiveBackend.Room room = LiveBackend.ROOMS.get(Long.parseLong(m.get("roomId").getAsString()));
            for (JsonObject u : room.server.users.values()) out.add(u.get("number").getAsString() + " " + u.get("name").getAsString());
        }
        return out;
    }

    @Test
    public void eachOngoingMeetingHasItsRoomWithTheSignedInUsersInIt() {
        long now = System.currentTimeMillis();
        seed("R-first", now - 5 * MINUTE, 2);
        seed("R-second", now - 5 * MINUTE, 2);
        List<ActivityController<MentoringActivity>> rooms = new ArrayList<>();
        rooms.add(enterRoom("R-first"));
        // The first user's entry is awaited before switching user, so that entry is made as the
        // first user.
        until(() -> roomUsers("R-first").size() == 1);
        // a colleague signed in elsewhere enters both meetings
        SignIn.as("ei10004", "Wang Fang");
        rooms.add(enterRoom("R-first"));
        rooms.add(enterRoom("R-second"));
        until(() -> roomUsers("R-first").size() == 2 && roomUsers("R-second").size() == 1);
        assertEquals(new TreeSet<>(java.util.Arrays.asList("10001 Lin Xiao", "10004 Wang Fang")), roomUsers("R-first"));
        assertEquals(Collections.singleton("10004 Wang Fang"), roomUsers("R-second"));
        // Each room activity is taken through pause, stop and destroy in lifecycle order.
        for (ActivityController<MentoringActivity> room : rooms) room.pause().stop().destroy();
    }

    @Test
    public void anOverMeetingOpensItsPlaybackAndOneNotOverIsRefused() {
        long now = System.currentTimeMillis();
        // P-going began 5 minutes ago and is not over; P-over ended 2 h ago and is listed on tab
        // 2.
        String going = seed("P-going", now - 5 * MINUTE, 2);
        seed("P-over", now - 3 * 60 * MINUTE, 1);
        VideoMeetingActivity page = openMeetings();
        tab(page, 2);
        until(() -> subjects(page).contains("P-over"));
        JsonObject meeting = null;
        for (JsonObject m : WorkbenchBackend.meetings()) if ("P-over".equals(m.get("subject").getAsString())) meeting = m;

        row(page, "P-over").findViewById(R.id.item_over_meeting_room_status_iv).performClick();
        // The playback screen is started after an asynchronous lookup, so the test waits until an
        // activity start has been recorded.
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent playback = shadowOf(page).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(meeting.get("roomId").getAsString(),
                ZenbeRixPlayBackEngine.getInstance().getParams().get(0).getVideoInfoParams().entityNumber);

        // playback info of a meeting that is not over is refused: a toast, no screen
        ShadowToast.reset();
        // Asking for the playback of the ongoing meeting's id gives the error toast and starts no
        // activity.
        page.startOverMeeting(going);
        until(() -> toast() != null);
        assertEquals(page.getString(R.string.common_error_data), toast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** A finger drags the row left by half its width and lifts; the row settles. */
    public static void dragLeft(RecyclerView list, View row) {
        // The drag starts 10 px inside the row's right edge at its vertical centre; ten moves of
        // width/20 each end half a width further left, so for a 1080 px row x goes from 1070 to
        // 530 and the finger lifts there.
        float x = row.getWidth() - 10f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 20f, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y, 0));
        // Idling the looper for 500 ms lets the row's settle animation run to its end before the
        // caller reads the menu's position.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
