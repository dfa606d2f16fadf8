/*
 * Runs the main screen's workbench tab under Robolectric, against a local backend started once for
 * the class, with a fixed user signed in through AuthManager before each test. workbenchTab builds
 * MainActivity, clicks the third bottom item, finds the workbench fragment by tag and waits for
 * its rows. firstGrid then forces a layout so the RecyclerView has child views to search for
 * application grids. The tests click grid items and read what they start: an activity, or a web
 * page fetched over HTTP. The backend keeps the order of frequent applications across tests, so
 * the last test puts the meeting application back in front, where the first test expects it.
 */
package com.ixtavan.ei.workbench;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.main.widget.BottomNavigationBar;
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationList;
import com.ixtavan.ei.workbench.meeting.view.VideoMeetingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workbench jobs, from the main screen's workbench tab on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started before any test builds an activity, because the screens load their data from
        // this backend.
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        // A logged-in user with a token, so MainActivity opens its tabs rather than a sign-in
        // flow.
        CurrentUserInfo user = new CurrentUserInfo();
        user.setImCode("ei10001");
        user.setName("Lin Xiao");
        user.setDisplayNumber("10001");
        AuthManager.getInstance().login("token-ei10001", user);
    }

    /** The workbench tab of the main screen, selected, once its application grids are shown. */
    static RecyclerView workbenchTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationBar bar = main.findViewById(com.ixtavan.ei.R.id.mainBottomBar);
        // Index 2 is the third bottom item; the visibility check stops a click on a hidden item
        // from passing silently.
        assertEquals(View.VISIBLE, bar.getBottomItemView(2).getVisibility());
        bar.getBottomItemView(2).performClick();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("/workbench/main");
        assertNotNull(tab);
        RecyclerView list = tab.requireView().findViewById(R.id.workbench_tab_recyclerview);
        // More than one adapter row means the loaded application rows exist, so callers can look
        // for grids.
        Waits.until(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** The grid of applications in the first row that holds one. */
    static GridView firstGrid(RecyclerView list) {
        // Robolectric does not lay views out by itself, and a RecyclerView only has children for
        // the rows it binds, so this fixes a 1080 by 4000 pixel size to bind as many rows as fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The view id is spelled as the layout declares it; only rows holding an application
            // grid have this view, so others return null.
            GridView grid = list.getChildAt(i).findViewById(R.id.workbencjh_tab_group_list_gridview);
            if (grid != null) return grid;
        }
        throw new AssertionError("no application grid shown");
    }

    @Test
    public void workbenchTabListsTheApplicationsAndOpensTheMeetingApp() {
        RecyclerView list = workbenchTab();
        // frequent header and grid, two groups with header and grid each, the footer
        assertEquals(7, list.getAdapter().getItemCount());
        GridView frequent = firstGrid(list);
        // Position 0 of the frequent grid; the null view and id 0 are enough for the grid's item
        // listener.
        frequent.performItemClick(null, 0, 0);
        // Takes the started activity off the application's queue, so a later call only sees newer
        // starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ixtavan.ei.workbench.meeting.view.VideoMeetingActivity", next.getComponent().getClassName());
    }

    @Test
    public void theMeetingPlaybackAppOpensTheMeetingsListOnTheOverMeetings() {
        // The meeting starts 30 days ago: 30 * 24 * 3_600_000L = 2,592,000,000 ms, above
        // Integer.MAX_VALUE, so the L suffix keeps the product in long arithmetic and stops it
        // from overflowing.
        MeetingJobsTest.seed("W-over", System.currentTimeMillis() - 30 * 24 * 3_600_000L, 1);
        RecyclerView list = workbenchTab();
        firstGrid(list); // lays the rows out
        GridView office = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            GridView grid = list.getChildAt(i).findViewById(R.id.workbencjh_tab_group_list_gridview);
            // getCount() > 1 guards getItemAtPosition(1); if several grids match, the last one
            // found is kept.
            if (grid != null && grid.getCount() > 1
                    && "会议回放".equals(((WorkbenchApplicationList.Item) grid.getItemAtPosition(1)).getName())) office = grid;
        }
        assertNotNull("no 会议回放 application shown", office);
        // Position 1 is where the matching grid holds the "会议回放" item.
        office.performItemClick(null, 1, 1);
        VideoMeetingActivity page = SignIn.next(VideoMeetingActivity.class);
        TabLayout tabs = page.findViewById(R.id.meeting_tab_layout);
        // The meeting page opens on its third tab, index 2.
        assertEquals(2, tabs.getSelectedTabPosition());
        // The seeded subject shows only after the list loads, so this waits before the assertion
        // below.
        MeetingJobsTest.until(() -> MeetingJobsTest.subjects(page).contains("W-over"));
        assertTrue(MeetingJobsTest.subjects(page).contains("W-over"));
    }

    /** The first web view in a view tree. */
    private static WebView webViewIn(View view) {
        // Depth-first search in child order; it returns the first WebView found and null when the
        // tree has none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachWebApplicationOpensAPageTheServerServes() throws Exception {
        RecyclerView list = workbenchTab();
        firstGrid(list); // lays the rows out
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            GridView grid = list.getChildAt(i).findViewById(R.id.workbencjh_tab_group_list_gridview);
            for (int j = 0; grid != null && j < grid.getCount(); j++) {
                WorkbenchApplicationList.Item app = (WorkbenchApplicationList.Item) grid.getItemAtPosition(j);
                // Only items whose link starts with "http" open a web page; the rest are skipped
                // and not counted in opened.
                if (!app.getLinkAddress().startsWith("http")) continue;
                grid.performItemClick(null, j, j);
                JockeyWebViewActivity page = SignIn.next(JockeyWebViewActivity.class);
                // The shadow records the URL the page's WebView loaded; that URL is then requested
                // from the backend, and the assertion message names it.
                String url = shadowOf(webViewIn(page.getWindow().getDecorView())).getLastLoadedUrl();
                HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
                assertEquals(url, 200, get.getResponseCode());
                opened.add(app.getName());
            }
        }
        // Fails unless both named applications were opened, printing every opened name.
        assertTrue(opened.toString(), opened.contains("审批") && opened.contains("客服"));
        // the meeting app, used again last, leads the frequent ones as the other tests find them
        String last = opened.get(opened.size() - 1);
        // Each poll calls firstGrid again, so the frequent grid is re-laid out and read fresh
        // until the last-used application is first.
        Waits.until(() -> last.equals(nameAt(firstGrid(list), 0)));
        GridView frequent = firstGrid(list);
        // Clicks "视频会议" wherever it sits in the frequent grid, making it the latest use.
        for (int j = 0; j < frequent.getCount(); j++) if ("视频会议".equals(nameAt(frequent, j))) frequent.performItemClick(null, j, j);
        Waits.until(() -> "视频会议".equals(nameAt(firstGrid(list), 0)));
    }

    private static String nameAt(GridView grid, int position) {
        // The cast assumes the grid's adapter holds WorkbenchApplicationList.Item objects.
        return ((WorkbenchApplicationList.Item) grid.getItemAtPosition(position)).getName();
    }
}
