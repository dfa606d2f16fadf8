package com.ixtavan.ei.contact;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.SignIn;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.Rows;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.workbench.InteractiveRoomJobsTest;
import com.ixtavan.ei.common.data.RecentPersonBean;
import com.ixtavan.ei.common.data.RecentType;
import com.ixtavan.ei.common.event.CreateTeamEvent;
import com.ixtavan.ei.common.search.Department;
import com.ixtavan.ei.common.search.Employee;
import com.ixtavan.ei.contact.ui.ContactTabFragment;
import com.ixtavan.ei.contact.ui.OrganizationActivity;
import com.ixtavan.ei.contact.ui.SelectContactCancelActivity;
import com.ixtavan.ei.contact.ui.SelectContactHomeActivity;
import com.ixtavan.ei.contact.ui.SelectContactOrganizationActivity;
import com.ixtavan.ei.contact.ui.ServiceNumberActivity;
import com.ixtavan.ei.contact.ui.TeamGroupActivity;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.main.widget.BottomNavigationBar;
import com.ixtavan.ei.me.ui.login.ProfileActivity;
import com.ixtavan.ei.contact.ui.adapter.ContactOrganizationTypeAdapter;
import com.ixtavan.ei.common.provider.ConversationService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.team.TeamService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact part's jobs, each from its screen on the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class, so its seed data is shared by every test here.
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        StandInIM.reset();
        SelectManager.INSTANCE.clear();
        com.netease.nim.uikit.impl.NimUIKitImpl.logout(); // signed out before: the app has met no colleague yet
        SignIn.as("ei10001", "Lin Xiao");
    }

    private static List<Object> rows(RecyclerView list) {
        // Copies the adapter's data models, Department or person objects, rather than the shown
        // text, so list indexes match adapter positions.
        return new ArrayList<>(((ContactOrganizationTypeAdapter) list.getAdapter()).getData());
    }

    /** The search box's clear icon shows while the box has text, and a finger on it clears the box. */
    private static void clearsAtItsIcon(android.app.Activity page) {
        TextView search = page.findViewById(R.id.searchEditText);
        View clear = page.findViewById(R.id.iconDelImageView);
        // Waits until the icon is shown and laid out; a width of 0 means it has no area to tap
        // yet.
        Waits.until(() -> clear.isShown() && clear.getWidth() > 0);
        // The box must already hold text when this helper is called, or this assert fails.
        assertTrue("the clear icon shows beside the text", search.length() > 0 && clear.isShown() && clear.getWidth() > 0 && clear.getHeight() > 0);
        InteractiveRoomJobsTest.tap(page, clear);
        assertTrue("a tap on the clear icon empties the box", search.length() == 0 && !clear.isShown());
    }

    /** A search with no hit shows the picture and its line under the search box, which stays where it was. */
    public static void noHitShowsUnderTheBox(android.app.Activity page) {
        TextView search = page.findViewById(R.id.searchEditText);
        View picture = page.findViewById(R.id.noSearchImageView), line = page.findViewById(R.id.noSearchHintTextView);
        int[] before = new int[2], box = new int[2], lineAt = new int[2];
        // The box's window position before the search is kept to show that the no-hit views don't
        // push it.
        search.getLocationInWindow(before);
        search.setText("Nobody Here");
        Waits.until(() -> line.isShown() && line.getHeight() > 0);
        search.getLocationInWindow(box);
        line.getLocationInWindow(lineAt);
        assertTrue("the picture is " + picture.getWidth() + "x" + picture.getHeight() + " px", picture.isShown() && picture.getWidth() > 0 && picture.getHeight() > 0);
        // Location arrays are [x, y] in window pixels, and index 1 compares tops. Example: a box
        // top of 100 and height of 48 need the line's top at 148 or below.
        assertTrue("the line is under the search box", lineAt[1] >= box[1] + search.getHeight());
        assertEquals("the search box stays where it was", before[1], box[1]);
    }

    @Test
    public void contactTabShowsTheFrequentContactsAndLeadsToTheOrganisationMyTeamsAndServiceAccounts() throws Exception {
        // Makes 10004 frequent, so the tab lists two frequent contacts together with the seeded
        // one.
        backend.ContactBackend.setFrequenter("10004", 1);
        StandInIM.createTeam("ei10001", "Release crew", Collections.singletonList("ei10002"));
        StandInIM.createTeam("ei10001", "Lunch club", Collections.singletonList("ei10003"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(1).performClick();
        // Tab index 1 is the contact tab, found by its route tag.
        ContactTabFragment tab = (ContactTabFragment) main.getSupportFragmentManager().findFragmentByTag("/contact/main");
        // the header and the two frequent contacts
        Waits.until(() -> tab.mContactAdapter.getItemCount() == 3);
        assertEquals(3, tab.mContactAdapter.getItemCount());
        // the tab's view made again, the tab kept, lists them again
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // After detach and attach the adapter must fill to three rows again.
        Waits.until(() -> tab.mContactAdapter.getItemCount() == 3);
        // Set back to the seeded state so other tests see the same frequent list.
        backend.ContactBackend.setFrequenter("10004", 0);

        // the organisation: the top's departments, one of them with its people, a person's homepage
        main.findViewById(R.id.organizationLinearLayout).performClick();
        OrganizationActivity top = SignIn.next(OrganizationActivity.class);
        RecyclerView list = top.findViewById(R.id.recyclerOriginView);
        // At least three rows, the departments that are checked by name below.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        List<String> names = new ArrayList<>();
        // Only Department models are named; person rows are skipped.
        for (Object m : rows(list)) if (m instanceof Department) names.add(((Department) m).getName());
        assertTrue(names.containsAll(java.util.Arrays.asList("Engineering", "Design", "Finance")));
        View search = top.findViewById(R.id.searchEditText);
        int[] searchAt = new int[2], listAt = new int[2];
        search.getLocationInWindow(searchAt);
        list.getLocationInWindow(listAt);
        assertTrue("the search field sits above the list", search.isShown() && searchAt[1] + search.getHeight() <= listAt[1]);
        View content = top.findViewById(android.R.id.content);
        // The tree must take over two thirds of the content height. Example: on 1920 px of content
        // it must be taller than 1280 px.
        assertTrue("the tree is " + list.getHeight() + " of " + content.getHeight() + " px", list.getHeight() > content.getHeight() * 2 / 3);
        // a search with no hit says so; a later hit and the cleared field show no stale line
        View noHit = top.findViewById(R.id.noSearchHintTextView);
        RecyclerView found = top.findViewById(R.id.mainSearchRecyclerView);
        noHitShowsUnderTheBox(top);
        ((TextView) search).setText("Li Lei");
        // found is the search result list, which takes the tree's place while the box holds text.
        Waits.until(() -> found.isShown() && found.getChildCount() > 0);
        assertTrue(Rows.shown(found).toString(), Rows.shown(found).get(0).startsWith("Li Lei"));
        // The hits must fill the same space as the tree, with no no-hit line left above them.
        assertTrue("no stale no-hit line above the hits", !noHit.isShown() && found.getHeight() > content.getHeight() * 2 / 3);
        clearsAtItsIcon(top);
        // Once the box is cleared, the tree returns and the result list hides.
        Waits.until(() -> list.isShown() && !found.isShown());
        assertTrue("the tree is back without the no-hit line", list.isShown() && !noHit.isShown() && list.getHeight() > content.getHeight() * 2 / 3);
        // Opens Engineering; SignIn.next picks up the activity that this click started.
        list.findViewHolderForAdapterPosition(names.indexOf("Engineering")).itemView.performClick();
        OrganizationActivity engineering = SignIn.next(OrganizationActivity.class);
        RecyclerView inEngineering = engineering.findViewById(R.id.recyclerOriginView);
        // Waits until Engineering's rows include at least one sub-department.
        Waits.until(() -> inEngineering.getAdapter() != null && rows(inEngineering).stream().anyMatch(m -> m instanceof Department));
        assertTrue(Rows.shown(inEngineering).toString(), Rows.shown(inEngineering).contains("Mobile"));
        // Each Department row in Engineering is clicked; the next page opened is then taken as
        // Mobile.
        for (int i = 0; i < rows(inEngineering).size(); i++) {
            if (rows(inEngineering).get(i) instanceof Department) inEngineering.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Mobile's two people, both on screen; the second one's row opens the homepage
        OrganizationActivity mobile = SignIn.next(OrganizationActivity.class);
        RecyclerView people = mobile.findViewById(R.id.recyclerOriginView);
        // Exactly two rows, Mobile's two people.
        Waits.until(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 2);
        List<String> shown = Rows.shown(people);
        assertEquals(2, shown.size());
        assertTrue(shown.toString(), shown.get(0).startsWith("Wang Fang") && shown.get(1).startsWith("Li Lei"));
        TextView hr = people.getChildAt(0).findViewById(R.id.hrStatusTextView);
        // 4.5 is the WCAG contrast ratio for normal text on a white ground.
        assertTrue("the HR status reads on white", androidx.core.graphics.ColorUtils.calculateContrast(hr.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        // This click starts the homepage, read back below as the next started activity.
        people.getChildAt(1).performClick();
        // the tapped row takes the pressed colour only while pressed: let go, it reads as before
        View tapped = people.getChildAt(1);
        // setPressed switches the background's state list, and getCurrent returns the drawable for
        // the state just set.
        tapped.setPressed(true);
        android.graphics.drawable.Drawable whilePressed = tapped.getBackground().getCurrent();
        tapped.setPressed(false);
        android.graphics.drawable.Drawable letGo = tapped.getBackground().getCurrent();
        assertTrue("the tapped row is coloured while pressed and only then",
                whilePressed instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) whilePressed).getAlpha() > 0
                        && letGo instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) letGo).getAlpha() == 0);
        // Read after the press checks; it is the activity started by the row click above.
        Intent homepage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals("ei10005", homepage.getStringExtra("friendDisplayNumber"));
        // The captured intent is replayed into a real ProfileActivity to check that it loads the
        // colleague's name.
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, homepage).setup().get();
        android.widget.TextView name = page.findViewById(com.ixtavan.ei.me.R.id.personalHomepageRemarkName);
        Waits.until(() -> "Li Lei".contentEquals(name.getText()));
        assertEquals("Li Lei", name.getText().toString());

        // my teams, both on screen
        main.findViewById(R.id.groupLinearLayout).performClick();
        TeamGroupActivity teams = SignIn.next(TeamGroupActivity.class);
        RecyclerView mine = teams.findViewById(R.id.recyclerViewOften);
        Waits.until(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 2);
        assertEquals(2, Rows.shown(mine).size());
        assertTrue(Rows.shown(mine).toString(), Rows.shown(mine).containsAll(java.util.Arrays.asList("Release crew", "Lunch club")));
        TextView teamName = mine.getChildAt(0).findViewById(R.id.groupShowNameTextView);
        // Checks the name view's settings rather than how a long name renders.
        assertTrue("a team's name keeps to one line and ends in an ellipsis when too long",
                teamName.getMaxLines() == 1 && teamName.getEllipsize() == android.text.TextUtils.TruncateAt.END);
        TextView teamSearch = teams.findViewById(R.id.searchEditText);
        assertTrue("the search field says what it is for", teamSearch.isShown() && teamSearch.getHint() != null && teamSearch.getHint().length() > 0);
        // a search with no hit says so; the cleared box and a later hit show no stale line
        View teamNoHit = teams.findViewById(R.id.noSearchHintTextView);
        RecyclerView teamFound = teams.findViewById(R.id.mainSearchRecyclerView);
        // The helper leaves its search text in the box; the clear icon below empties it.
        noHitShowsUnderTheBox(teams);
        // The team list hides while the no-hit line shows.
        Waits.until(() -> teamNoHit.isShown() && !mine.isShown());
        assertTrue("the no-hit line shows", teamNoHit.isShown());
        clearsAtItsIcon(teams);
        Waits.until(() -> mine.isShown() && !teamNoHit.isShown());
        assertTrue("the teams are back without the no-hit line", mine.isShown() && !teamNoHit.isShown());
        // A search with a hit, after the cleared box, must show its result list with no stale
        // no-hit line.
        teamSearch.setText("Lunch");
        Waits.until(() -> teamFound.isShown() && teamFound.getChildCount() > 0);
        assertTrue("no stale no-hit line above the hits", teamFound.isShown() && !teamNoHit.isShown());
        clearsAtItsIcon(teams);

        // the service accounts, both on screen
        SignIn.clearTapGuard();
        main.findViewById(R.id.serviceNumberLinearLayout).performClick();
        ServiceNumberActivity services = SignIn.next(ServiceNumberActivity.class);
        // The list may not exist before the page lays out, hence the null check comes first.
        Waits.until(() -> services.findViewById(R.id.recyclerViewOften) != null
                && ((RecyclerView) services.findViewById(R.id.recyclerViewOften)).getAdapter().getItemCount() == 2);
        // The exact list, in this order.
        assertEquals(java.util.Arrays.asList("HR Assistant", "IT Helpdesk"), Rows.shown(services.findViewById(R.id.recyclerViewOften)));
    }

    @Test
    public void starringAndUnstarringAColleagueOnHisHomepageShowsInTheContactTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(1).performClick();
        // The count view exists only once the tab's view has been made.
        Waits.until(() -> main.findViewById(R.id.oftenContactPersonCountTextView) != null);
        TextView count = main.findViewById(R.id.oftenContactPersonCountTextView);
        // The count comes from the backend's seeded frequent list, so the test holds for any size;
        // the view shows n as "(n)", for example "(2)".
        int before = backend.ContactBackend.frequenters().size();
        Waits.until(() -> ("(" + before + ")").contentEquals(count.getText()));

        Intent open = new Intent(main, ProfileActivity.class).putExtra("friendDisplayNumber", "10003");
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView name = page.findViewById(com.ixtavan.ei.me.R.id.personalHomepageRemarkName);
        Waits.until(() -> "Zhou Yu".contentEquals(name.getText()));
        CompoundButton star = page.findViewById(com.ixtavan.ei.me.R.id.personalHomepageStar);
        // setChecked fires the star's checked-change listener; the tab's count must then rise to
        // before + 1.
        star.setChecked(true);
        Waits.until(() -> ("(" + (before + 1) + ")").contentEquals(count.getText()));
        assertEquals("(" + (before + 1) + ")", count.getText().toString());
        // Unchecking takes the count back to the starting value.
        star.setChecked(false);
        Waits.until(() -> ("(" + before + ")").contentEquals(count.getText()));
        assertEquals("(" + before + ")", count.getText().toString());
    }

    @Test
    public void aFrequentColleaguesHomepageShowsTheFilledStarAndUnstarringTakesHimOffTheTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(1).performClick();
        Waits.until(() -> main.findViewById(R.id.oftenContactPersonCountTextView) != null);
        TextView count = main.findViewById(R.id.oftenContactPersonCountTextView);
        int before = backend.ContactBackend.frequenters().size();
        // The test relies on 10002 being frequent in the seed data.
        assertTrue("Chen Mo is frequent", backend.ContactBackend.frequenters().contains("10002"));
        Waits.until(() -> ("(" + before + ")").contentEquals(count.getText()));

        Intent open = new Intent(main, ProfileActivity.class).putExtra("friendDisplayNumber", "10002");
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView name = page.findViewById(com.ixtavan.ei.me.R.id.personalHomepageRemarkName);
        Waits.until(() -> "Chen Mo".contentEquals(name.getText()));
        CompoundButton star = page.findViewById(com.ixtavan.ei.me.R.id.personalHomepageStar);
        // A frequent colleague's homepage opens with the star already checked.
        assertTrue("the star is filled", star.isChecked());
        // performClick toggles the CompoundButton, so this covers the click path, while the test
        // above uses setChecked.
        star.performClick();
        Waits.until(() -> ("(" + (before - 1) + ")").contentEquals(count.getText()));
        assertEquals("(" + (before - 1) + ")", count.getText().toString());
        backend.ContactBackend.setFrequenter("10002", 1); // as seeded, for the other tests
    }

    @Test
    public void pickingForATeamChatListsTheDepartmentsAndFindsAColleagueByName() {
        // The picker is opened with /app/main as its "from" route.
        SelectContactHomeActivity page = Robolectric.buildActivity(SelectContactHomeActivity.class,
                new Intent().putExtra("from", "/app/main")).setup().get();
        RecyclerView home = page.findViewById(R.id.recyclerOriginView);
        Rows.shown(home);
        page.findViewById(R.id.selectOrganization).performClick();
        SelectContactOrganizationActivity departments = SignIn.next(SelectContactOrganizationActivity.class);
        RecyclerView list = departments.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertTrue(Rows.shown(list).toString(), Rows.shown(list).containsAll(java.util.Arrays.asList("Engineering", "Design", "Finance")));

        // The no-hit check runs on the picker's home page, not on the departments page opened
        // above.
        noHitShowsUnderTheBox(page);
        ((android.widget.EditText) page.findViewById(R.id.searchEditText)).setText("Wang");
        RecyclerView found = page.findViewById(R.id.mainSearchRecyclerView);
        // One hit for "Wang", shown in the result list.
        Waits.until(() -> found.getAdapter().getItemCount() == 1 && found.isShown());
        List<String> shown = Rows.shown(found);
        assertEquals(1, shown.size());
        assertTrue(shown.toString(), shown.get(0).startsWith("Wang Fang"));
        clearsAtItsIcon(page);
    }

    /** The team-chat picker, by department: the top's departments. */
    private static SelectContactOrganizationActivity departmentsInThePicker() {
        // Waits for three department rows so callers can find them by name.
        SelectContactHomeActivity page = Robolectric.buildActivity(SelectContactHomeActivity.class,
                new Intent().putExtra("from", "/app/main")).setup().get();
        page.findViewById(R.id.selectOrganization).performClick();
        SelectContactOrganizationActivity top = SignIn.next(SelectContactOrganizationActivity.class);
        RecyclerView departments = top.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> departments.getAdapter() != null && departments.getAdapter().getItemCount() >= 3);
        return top;
    }

    /** The team-chat picker, by department: Design's people. */
    private static SelectContactOrganizationActivity designInThePicker() {
        RecyclerView departments = departmentsInThePicker().findViewById(R.id.recyclerOriginView);
        // The index in the shown row texts is used as the child index.
        departments.getChildAt(Rows.shown(departments).indexOf("Design")).performClick();
        return SignIn.next(SelectContactOrganizationActivity.class);
    }

    @Test
    public void theSearchListsSelectAllPicksTheHitsAtOnce() {
        SelectContactOrganizationActivity top = departmentsInThePicker();
        ((TextView) top.findViewById(R.id.searchEditText)).setText("Wang");
        RecyclerView found = top.findViewById(R.id.mainSearchRecyclerView);
        // One hit for "Wang".
        Waits.until(() -> found.isShown() && found.getChildCount() == 1);
        View all = top.findViewById(R.id.searchRightTextView);
        assertTrue("the search list's select-all shows, the browse one not",
                all.isShown() && !top.findViewById(R.id.normalRightTextView).isShown());
        InteractiveRoomJobsTest.tap(top, all);
        // ei10004 is the one hit, now picked.
        assertTrue("Wang Fang is picked", SelectManager.INSTANCE.selectPersonDataMap().containsKey("ei10004"));
    }

    @Test
    public void aTapOnAColleaguesBoxPicksHimAsATapOnHisRowDoes() {
        SelectContactOrganizationActivity design = designInThePicker();
        RecyclerView people = design.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> people.getAdapter() != null && people.getAdapter().getItemCount() >= 2);
        List<String> shown = Rows.shown(people);
        // Index of the first row text starting with the name; with no match it is -1, and
        // getChildAt then gives no view.
        int row = shown.indexOf(shown.stream().filter(r -> r.startsWith("Han Mei")).findFirst().orElse(null));
        View box = people.getChildAt(row).findViewById(R.id.selectCheckBox);
        assertTrue(box.isShown());

        // a finger on the box, as a user taps it
        InteractiveRoomJobsTest.tap(design, box);
        assertTrue("Han Mei is picked", SelectManager.INSTANCE.selectPersonDataMap().containsKey("ei10006"));
        // The OK label starts with the count of picks, 1 here.
        assertTrue(((android.widget.TextView) design.findViewById(R.id.totalSelectCountTextView)).getText().toString().startsWith("OK (1/"));
    }

    @Test
    public void aPickedColleagueIsARowInTheChosenListAndLeavesItByItsCancelIcon() {
        SelectContactOrganizationActivity design = designInThePicker();
        RecyclerView people = design.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> people.getAdapter() != null && people.getAdapter().getItemCount() >= 2);
        List<String> shown = Rows.shown(people);
        people.getChildAt(shown.indexOf(shown.stream().filter(r -> r.startsWith("Han Mei")).findFirst().orElse(null))).performClick();
        // The bar's text opens the chosen list.
        design.findViewById(R.id.selectContentTextView).performClick();

        SelectContactCancelActivity chosen = SignIn.next(SelectContactCancelActivity.class);
        View screen = chosen.getWindow().getDecorView();
        // Measures and lays out the window at 1080x1920, so the positions read below are real
        // pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        RecyclerView rows = chosen.findViewById(R.id.cancelRecyclerView);
        // The first row is the people heading with its count, 1 here.
        assertEquals("the heading is a row", "已选择人员（1）", Rows.shown(rows).get(0));
        View row = null;
        // Keeps the last child that has a name view, which skips the heading row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.groupShowNameTextView) != null) row = rows.getChildAt(i);
        }
        View avatar = row.findViewById(R.id.avatarImageView), cancel = row.findViewById(R.id.cancelImageView);
        TextView name = row.findViewById(R.id.groupShowNameTextView);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("Han Mei"));
        int[] avatarAt = new int[2], nameAt = new int[2], cancelAt = new int[2];
        avatar.getLocationInWindow(avatarAt);
        name.getLocationInWindow(nameAt);
        cancel.getLocationInWindow(cancelAt);
        // The avatar starts right of x = 0 and ends at or before the name's left edge.
        assertTrue("the avatar (" + avatarAt[0] + ".." + (avatarAt[0] + avatar.getWidth()) + ", " + avatar.getHeight() + " px high) is left of the name (" + nameAt[0] + ")",
                avatar.getWidth() > 0 && avatar.getHeight() > 0 && avatarAt[0] > 0 && avatarAt[0] + avatar.getWidth() <= nameAt[0]);
        // The cancel icon starts at or right of the name's end, and its vertical middle lies
        // between the avatar's top and bottom. Example: an avatar at y 300 to 420 and a 60 px icon
        // at y 330 put its middle at 360.
        assertTrue("the cancel icon (" + cancelAt[0] + ", " + cancelAt[1] + ") shows right of the name (" + (nameAt[0] + name.getWidth()) + ") in its band",
                cancel.isShown() && cancel.getWidth() > 0 && cancelAt[0] >= nameAt[0] + name.getWidth()
                        && cancelAt[1] + cancel.getHeight() / 2 > avatarAt[1] && cancelAt[1] + cancel.getHeight() / 2 < avatarAt[1] + avatar.getHeight());
        // the bar over the one list: "Selected: n/200" in its middle, Close at its right end
        TextView count = chosen.findViewById(R.id.middleTextView), close = chosen.findViewById(R.id.rightTextView);
        // Count, Close and list positions are read in the same window coordinates.
        int[] countAt = new int[2], closeAt = new int[2], rowsAt = new int[2];
        count.getLocationInWindow(countAt);
        close.getLocationInWindow(closeAt);
        rows.getLocationInWindow(rowsAt);
        int width = chosen.getWindow().getDecorView().getWidth();
        // The count's centre must be within 1 px of the screen's centre. Example: a 200 px label
        // at x 440 centres at 540 on 1080 px. Close's right edge must be the screen's, and both
        // must sit above the list's top.
        assertTrue("Selected (" + countAt[0] + ", " + countAt[1] + ") and Close (" + closeAt[0] + ", " + closeAt[1] + ") above the list (" + rowsAt[1] + ") on " + width + " px",
                Math.abs(countAt[0] + count.getWidth() / 2 - width / 2) <= 1 && closeAt[0] + close.getWidth() == width
                        && countAt[1] + count.getHeight() <= rowsAt[1] && closeAt[1] + close.getHeight() <= rowsAt[1]);
        cancel.performClick();
        // Runs the queued main-thread work so the list redraws before its children are counted.
        ShadowLooper.idleMainLooper();
        // No children are left: the heading goes with the last pick.
        assertEquals("Han Mei and his heading leave the list", 0, rows.getChildCount());
        assertTrue(!SelectManager.INSTANCE.selectPersonDataMap().containsKey("ei10006"));
    }

    @Test
    public void thePickersBarSaysWhatIsChosenAndAFingerOnItOpensTheChosenListWithAvatars() {
        SelectContactOrganizationActivity design = designInThePicker();
        RecyclerView people = design.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> people.getAdapter() != null && people.getAdapter().getItemCount() >= 2);
        // Picks the first two people rows.
        for (int i = 0; i < 2; i++) people.getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
        TextView entry = design.findViewById(R.id.selectContentTextView);
        android.widget.ImageView arrow = design.findViewById(R.id.arrowUpImageView);
        // The bar's text gives the count of people picked, 2 here.
        assertEquals("2人", entry.getText().toString());
        assertTrue("the arrow is " + arrow.getWidth() + "x" + arrow.getHeight() + " px", arrow.getWidth() > 0 && arrow.getHeight() > 0);
        // The arrow icon is checked against the same ratio, 3, that the entry text must reach
        // below.
        Rows.assertIconReadsOn(arrow, 3);
        int ground = 0;
        // Walks up from the entry until a view has a plain colour background; that colour is the
        // ground the text is read on.
        for (View v = entry; ground == 0; v = (View) v.getParent()) {
            if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable) ground = ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
        }
        // The ground's alpha is forced to opaque because calculateContrast requires an opaque
        // background.
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(entry.getCurrentTextColor(), ground | 0xFF000000);
        assertTrue("the entry reads at " + contrast + " on " + Integer.toHexString(ground), contrast >= 3);

        InteractiveRoomJobsTest.tap(design, entry);
        SelectContactCancelActivity chosen = SignIn.next(SelectContactCancelActivity.class);
        RecyclerView rows = chosen.findViewById(R.id.cancelRecyclerView);
        // The heading now counts two.
        assertEquals("已选择人员（2）", Rows.shown(rows).get(0));
        // Child 1 is the first person row, after the heading.
        android.widget.ImageView avatar = rows.getChildAt(1).findViewById(R.id.avatarImageView);
        // The avatar's picture loads after the list binds, hence the wait.
        Waits.until(() -> avatar.getDrawable() != null);
        assertTrue("the chosen row's avatar shows a picture", avatar.getDrawable() != null);
    }

    public static class TeamRequests {
        /**
         * Filled on EventBus delivery. Tests register an instance only around the submitting step
         * and unregister it in finally, so no later test collects into it.
         */
        final List<CreateTeamEvent> events = new ArrayList<>();

        @Subscribe
        public void on(CreateTeamEvent e) {
            events.add(e);
        }
    }

    @Test
    public void pickingContactsForANewTeamHandsThePickToTheMessageTabWhichNamesTheTeamAfterThem() {
        Robolectric.buildActivity(MainActivity.class).setup(); // its message tab creates the team
        SelectContactHomeActivity page = Robolectric.buildActivity(SelectContactHomeActivity.class,
                new Intent().putExtra("from", "/app/main")).setup().get();
        TeamRequests requests = new TeamRequests();
        EventBus.getDefault().register(requests);
        try {
            // One person and one department are put straight into SelectManager, without going
            // through the picker's screens.
            SelectManager.INSTANCE.addSelectPerson(new com.google.gson.Gson().fromJson(
                    "{\"imCode\":\"ei10004\",\"name\":\"Wang Fang\",\"displayNumber\":\"10004\"}", Employee.class));
            // D13 is Finance, whose one member is ei10003, as the expected list below shows.
            SelectManager.INSTANCE.addSelectOrganization(new Department("D13", "Finance", 1));
            // Submits for the main route; the event is handled by the message tab of the
            // MainActivity built above.
            SelectManager.INSTANCE.submitButtonClick("/app/main", page);
            Waits.until(() -> !requests.events.isEmpty());
            // The event lists ei10004, then ei10003, in that order, without ei10001.
            assertEquals(java.util.Arrays.asList("ei10004", "ei10003"), requests.events.get(0).getList());
            // named after its members, whom the app had not met before
            TeamService teams = NIMClient.getService(TeamService.class);
            Waits.until(() -> !teams.queryTeamListBlock().isEmpty());
            assertEquals("Lin Xiao、Wang Fang、Zhou Yu", teams.queryTeamListBlock().get(0).getName());
        } finally {
            EventBus.getDefault().unregister(requests);
        }
    }

    /** Whether an icon shows the given picture. */
    private static boolean shows(android.widget.ImageView icon, int picture) {
        // Compares constant states, because two loads of one resource share a constant state while
        // the Drawable objects differ.
        return icon.getDrawable().getConstantState().equals(icon.getResources().getDrawable(picture).getConstantState());
    }

    @Test
    public void aDepartmentsBoxPicksItsPeopleAsTheBarAndTheChosenListShowUntilItIsCancelled() throws Exception {
        SelectContactOrganizationActivity top = departmentsInThePicker();
        RecyclerView departments = top.findViewById(R.id.recyclerOriginView), strip = top.findViewById(R.id.alreadySelectedRecyclerView);
        TextView ok = top.findViewById(R.id.totalSelectCountTextView);
        // Finance's row is looked up again on each use, since the list may rebind its children.
        java.util.function.Supplier<View> finance = () -> departments.getChildAt(Rows.shown(departments).indexOf("Finance"));
        // Ticked means the box shows the selected check-box picture.
        java.util.function.BooleanSupplier ticked = () -> shows(finance.get().findViewById(R.id.selectOrganizationCheckBox), R.drawable.common_check_box_selected);
        for (boolean pick : new boolean[]{true, false, true}) { // a tap picks Finance (Zhou Yu), a second one cancels it
            InteractiveRoomJobsTest.tap(top, finance.get().findViewById(R.id.selectOrganizationCheckBox));
            Waits.until(() -> SelectManager.INSTANCE.selectPersonDataMap().containsKey("ei10003") == pick);
            ShadowLooper.idleMainLooper();
            // For a pick, the text reads "true 1 OK (1/200)": box ticked, one avatar in the strip,
            // one of 200. A hidden strip counts as 0 avatars.
            assertEquals("the box and the bar show the pick", pick ? "true 1 OK (1/200)" : "false 0 OK (0/200)",
                    ticked.getAsBoolean() + " " + (strip.isShown() ? strip.getChildCount() : 0) + " " + ok.getText());
        }
        // After the third pass, Finance is picked again.
        top.findViewById(R.id.selectContentTextView).performClick();
        assertEquals("the chosen list holds Finance alone", java.util.Arrays.asList("已选择部门（1）", "Finance"),
                Rows.shown(SignIn.next(SelectContactCancelActivity.class).findViewById(R.id.cancelRecyclerView)));
        // While Finance is picked, its arrow shows the can't-open picture.
        assertTrue("Finance can't be opened", shows(finance.get().findViewById(R.id.iconBackImageView), R.drawable.contact_icon_unable_click));
        java.util.List<Integer> looks = new java.util.ArrayList<>(); // an arrow, either way, reads apart from every box
        for (int picture : new int[]{R.drawable.contact_icon_can_click, R.drawable.contact_icon_unable_click,
                R.drawable.common_check_box_normal, R.drawable.common_check_box_selected, R.drawable.contact_check_box_grey}) {
            // Reads pixel (12, 12) of each raw picture with ImageIO; five distinct colours mean no
            // two pictures look alike at that point.
            looks.add(javax.imageio.ImageIO.read(top.getResources().openRawResource(picture)).getRGB(12, 12));
        }
        assertEquals("each arrow and box has a look of its own", 5, new java.util.HashSet<>(looks).size());
        ((TextView) top.findViewById(R.id.searchEditText)).setText("Han");
        RecyclerView found = top.findViewById(R.id.mainSearchRecyclerView);
        Waits.until(() -> found.isShown() && found.getChildCount() == 1);
        // The one hit for "Han" is picked, making two picks together with Finance.
        found.getChildAt(0).performClick();
        // Two picks: Finance's one member and the hand pick.
        assertEquals("OK (2/200)", ok.getText().toString());

        // the chosen list: Finance, cancelled there, and Han Mei
        top.findViewById(R.id.selectContentTextView).performClick();
        SelectContactCancelActivity chosen = SignIn.next(SelectContactCancelActivity.class);
        RecyclerView rows = chosen.findViewById(R.id.cancelRecyclerView);
        assertEquals(java.util.Arrays.asList("已选择部门（1）", "Finance"), Rows.shown(rows).subList(0, 2));
        // Finance's row is child 1, after its heading; its arrow icon cancels it on this list.
        rows.getChildAt(1).findViewById(R.id.iconBackImageView).performClick();
        List<String> left = Rows.shown(rows);
        // Left are the people heading and ei10006's row.
        assertTrue(left.toString(), left.size() == 2 && left.get(0).equals("已选择人员（1）") && left.get(1).startsWith("Han Mei"));
        TeamRequests requests = new TeamRequests();
        EventBus.getDefault().register(requests);
        try {
            // OK now sends the signed-in user and the one hand pick; Finance's member is gone.
            ok.performClick();
            Waits.until(() -> !requests.events.isEmpty());
            assertEquals("me and Han Mei, not Zhou Yu", java.util.Arrays.asList("ei10001", "ei10006"), requests.events.get(0).getList());
        } finally {
            EventBus.getDefault().unregister(requests);
        }
    }

    /** Ticks or unticks a department's box on a picker's page and waits for the pick to change. */
    public static void tickBox(SelectContactOrganizationActivity page, String department, String number) {
        // Waits for the department's row before tapping it.
        RecyclerView rows = page.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> Rows.shown(rows).contains(department));
        // The state before the tap, so the wait below ends on any change, tick or untick.
        boolean picked = SelectManager.INSTANCE.selectOrganizationDataMap().containsKey(number);
        InteractiveRoomJobsTest.tap(page, rows.getChildAt(Rows.shown(rows).indexOf(department)).findViewById(R.id.selectOrganizationCheckBox));
        Waits.until(() -> SelectManager.INSTANCE.selectOrganizationDataMap().containsKey(number) != picked);
        // Lets the screen catch up with the new pick before callers read its texts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aColleaguePickedByHandAndASubDepartmentsPeopleAreKeptAndCountedOnceThroughTheirDepartmentsBox() {
        SelectContactOrganizationActivity top = departmentsInThePicker();
        RecyclerView departments = top.findViewById(R.id.recyclerOriginView);
        TextView entry = top.findViewById(R.id.selectContentTextView), ok = top.findViewById(R.id.totalSelectCountTextView);

        // Finance ticked, Zhou Yu taken off it and picked again by hand: counted once, and Finance's box still unticks
        tickBox(top, "Finance", "D13");
        TextView search = top.findViewById(R.id.searchEditText);
        RecyclerView found = top.findViewById(R.id.mainSearchRecyclerView);
        search.setText("Zhou");
        Waits.until(() -> found.isShown() && found.getChildCount() == 1);
        // Two clicks on the same hit; the texts after them must show one person and one department
        // with a total of 1.
        found.getChildAt(0).performClick();
        found.getChildAt(0).performClick();
        // Example: 1 person and 1 department still total 1, since that department's one member is
        // the same person.
        assertEquals("1人,1个部门 OK (1/200)", entry.getText() + " " + ok.getText());
        search.setText("");
        // Unticking Finance keeps the hand pick: 1 person and no department.
        tickBox(top, "Finance", "D13");
        assertEquals("Zhou Yu stays picked", "1人 OK (1/200)", entry.getText() + " " + ok.getText());
        search.setText("Zhou");
        Waits.until(() -> found.isShown() && found.getChildCount() == 1);
        // A third click unpicks him, so the counts further down start from no pick.
        found.getChildAt(0).performClick();
        search.setText("");
        // The tree shows again once the box is empty.
        Waits.until(departments::isShown);

        departments.getChildAt(Rows.shown(departments).indexOf("Engineering")).performClick();
        SelectContactOrganizationActivity engineering = SignIn.next(SelectContactOrganizationActivity.class);
        RecyclerView engineers = engineering.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> Rows.shown(engineers).contains("Mobile"));
        engineers.getChildAt(Rows.shown(engineers).indexOf("Mobile")).performClick();
        SelectContactOrganizationActivity mobile = SignIn.next(SelectContactOrganizationActivity.class);
        RecyclerView people = mobile.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> Rows.shown(people).stream().anyMatch(r -> r.startsWith("Wang Fang")));
        List<String> shown = Rows.shown(people);
        // Picks ei10004 by hand inside Mobile.
        people.getChildAt(shown.indexOf(shown.stream().filter(r -> r.startsWith("Wang Fang")).findFirst().get())).performClick();
        // Closing Mobile leaves the Engineering and top pages open for the ticks below.
        mobile.finish();

        // Engineering's box adds Zhao Qiang and Li Lei to Wang Fang, picked by hand, and takes them away again
        tickBox(top, "Engineering", "D11");
        // The total of 3 is the hand pick plus Engineering's two other people; the hand pick is
        // not counted twice.
        assertEquals("1人,1个部门 OK (3/200)", entry.getText() + " " + ok.getText());
        tickBox(top, "Engineering", "D11");
        assertEquals("Wang Fang stays picked", "1人 OK (1/200)", entry.getText() + " " + ok.getText());

        // Mobile, then Engineering: each of their people counted once, as OK makes the team
        tickBox(engineering, "Mobile", "D111");
        engineering.finish();
        tickBox(top, "Engineering", "D11");
        // Two departments, with Mobile inside Engineering, yet still 3 people, each counted once.
        assertEquals("1人,2个部门 OK (3/200)", entry.getText() + " " + ok.getText());

        // Mobile and Wang Fang cancelled on the chosen list: Engineering, still ticked, stands for all three
        entry.performClick();
        SelectContactCancelActivity chosen = SignIn.next(SelectContactCancelActivity.class);
        RecyclerView rows = chosen.findViewById(R.id.cancelRecyclerView);
        TextView selected = chosen.findViewById(R.id.middleTextView);
        // Cancelling Mobile leaves the total at 3, since Engineering still covers its people.
        rows.getChildAt(Rows.shown(rows).indexOf("Mobile")).findViewById(R.id.iconBackImageView).performClick();
        assertEquals("Selected: 3/200", selected.getText().toString());
        List<String> chosenRows = Rows.shown(rows);
        // Cancelling the hand pick leaves 3 as well.
        rows.getChildAt(chosenRows.indexOf(chosenRows.stream().filter(r -> r.startsWith("Wang Fang")).findFirst().get()))
                .findViewById(R.id.cancelImageView).performClick();
        assertEquals("Selected: 3/200", selected.getText().toString());
        chosen.finish();
        TeamRequests requests = new TeamRequests();
        EventBus.getDefault().register(requests);
        try {
            ok.performClick();
            Waits.until(() -> !requests.events.isEmpty());
            // Copied before sorting, since the event's order isn't checked here.
            List<String> team = new ArrayList<>(requests.events.get(0).getList());
            java.util.Collections.sort(team);
            // The signed-in user plus Engineering's three people, ei10004, ei10005 and ei10007.
            assertEquals(java.util.Arrays.asList("ei10001", "ei10004", "ei10005", "ei10007"), team);
        } finally {
            EventBus.getDefault().unregister(requests);
        }
    }

    @Test
    public void forwardSelectionIsClearedThroughItsProvider() {
        // One recent chat is picked, so the total starts above 0.
        ConversationManager.INSTANCE.getSelectRecentChatData().put("ei10002",
                new RecentPersonBean("ei10002", "Chen Mo", "", RecentType.P2P, "", ""));
        ConversationService service = (ConversationService) ARouter.getInstance().build("/contact/forward/selected").navigation();
        // The provider is fetched by its route, and its clear must empty ConversationManager's
        // picks.
        service.clear();
        assertEquals(0, ConversationManager.INSTANCE.getTotalSelectCount());
    }

    @Test
    public void aDepartmentsPickerHasItsBarAtTheBottomAndOneAvatarPerPick() {
        SelectContactOrganizationActivity design = designInThePicker();
        RecyclerView people = design.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> people.getAdapter() != null && people.getAdapter().getItemCount() >= 2);
        for (int i = 0; i < 2; i++) people.getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();

        // one avatar per pick, side by side
        RecyclerView picked = design.findViewById(R.id.alreadySelectedRecyclerView);
        // One avatar in the strip per pick.
        assertEquals(2, picked.getChildCount());
        View first = picked.getChildAt(0), second = picked.getChildAt(1);
        // The first avatar has a width and ends at or left of the second one's start.
        assertTrue(first.getWidth() > 0 && first.getRight() <= second.getLeft());
        // the OK button at the screen's bottom right, apart from the title's Cancel and Close
        TextView ok = design.findViewById(R.id.totalSelectCountTextView);
        assertTrue(ok.getText().toString(), ok.getText().toString().startsWith("OK (2/"));
        View screen = design.findViewById(android.R.id.content);
        int[] at = new int[2], in = new int[2];
        ok.getLocationInWindow(at);
        screen.getLocationInWindow(in);
        assertTrue("OK ends " + (in[1] + screen.getHeight() - at[1] - ok.getHeight()) + " px above the bottom",
                at[1] + ok.getHeight() >= in[1] + screen.getHeight() - 48 * screen.getResources().getDisplayMetrics().density);
        // OK's right edge lies in the right half of the content.
        assertTrue(at[0] + ok.getWidth() > in[0] + screen.getWidth() / 2);
        View back = design.findViewById(R.id.backTextView), close = design.findViewById(R.id.closeTextView);
        int[] b = new int[2], c = new int[2];
        back.getLocationInWindow(b);
        close.getLocationInWindow(c);
        // Back ends before Close starts, and Close sits wholly above or wholly below OK.
        assertTrue(b[0] + back.getWidth() < c[0] && (c[1] + close.getHeight() <= at[1] || c[1] >= at[1] + ok.getHeight()));
    }
}
