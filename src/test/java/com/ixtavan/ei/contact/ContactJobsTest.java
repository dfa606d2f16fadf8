package com.ixtavan.ei.contact;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.SignIn;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.data.RecentPersonBean;
import com.ixtavan.ei.common.data.RecentType;
import com.ixtavan.ei.common.event.CreateTeamEvent;
import com.ixtavan.ei.common.search.Department;
import com.ixtavan.ei.common.search.Employee;
import com.ixtavan.ei.contact.ui.ContactTabFragment;
import com.ixtavan.ei.contact.ui.OrganizationActivity;
import com.ixtavan.ei.contact.ui.SelectContactHomeActivity;
import com.ixtavan.ei.contact.ui.TeamGroupActivity;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.main.widget.BottomNavigationBar;
import com.ixtavan.ei.me.ui.login.ProfileActivity;
import com.ixtavan.ei.contact.ui.adapter.ContactOrganizationTypeAdapter;
import com.ixtavan.ei.common.provider.ConversationService;
import com.netease.nimlib.sdk.StandInIM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        StandInIM.reset();
        SelectManager.INSTANCE.clear();
        SignIn.as("ei10001", "Lin Xiao");
    }

    private static List<Object> rows(RecyclerView list) {
        return new ArrayList<>(((ContactOrganizationTypeAdapter) list.getAdapter()).getData());
    }

    @Test
    public void contactTabShowsTheFrequentContactsAndLeadsToTheOrganisationAndMyTeams() {
        backend.ContactBackend.setFrequenter("10004", 1);
        StandInIM.createTeam("ei10001", "Release crew", Collections.singletonList("ei10002"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(com.ixtavan.ei.R.id.mainBottomBar)).getBottomItemView(1).performClick();
        ContactTabFragment tab = (ContactTabFragment) main.getSupportFragmentManager().findFragmentByTag("/contact/main");
        // the header and the two frequent contacts
        Waits.until(() -> tab.mContactAdapter.getItemCount() == 3);
        assertEquals(3, tab.mContactAdapter.getItemCount());
        backend.ContactBackend.setFrequenter("10004", 0);

        // the organisation: the top's departments, one of them with its people, a person's homepage
        main.findViewById(R.id.organizationLinearLayout).performClick();
        OrganizationActivity top = SignIn.next(OrganizationActivity.class);
        RecyclerView list = top.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        List<String> names = new ArrayList<>();
        for (Object m : rows(list)) if (m instanceof Department) names.add(((Department) m).getName());
        assertTrue(names.containsAll(java.util.Arrays.asList("Engineering", "Design", "Finance")));
        list.findViewHolderForAdapterPosition(names.indexOf("Engineering")).itemView.performClick();
        OrganizationActivity engineering = SignIn.next(OrganizationActivity.class);
        RecyclerView people = engineering.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> people.getAdapter() != null && rows(people).stream().anyMatch(m -> m instanceof Employee));
        int at = -1;
        for (int i = 0; i < rows(people).size(); i++) if (rows(people).get(i) instanceof Employee) at = i;
        Employee colleague = (Employee) rows(people).get(at);
        int row = at;
        people.scrollToPosition(row);
        Waits.until(() -> people.findViewHolderForAdapterPosition(row) != null);
        people.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent homepage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals(colleague.getImCode(), homepage.getStringExtra("friendDisplayNumber"));

        // my teams
        main.findViewById(R.id.groupLinearLayout).performClick();
        TeamGroupActivity teams = SignIn.next(TeamGroupActivity.class);
        RecyclerView mine = teams.findViewById(R.id.recyclerViewOften);
        Waits.until(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 1);
        assertEquals(1, mine.getAdapter().getItemCount());
    }

    public static class TeamRequests {
        final List<CreateTeamEvent> events = new ArrayList<>();

        @Subscribe
        public void on(CreateTeamEvent e) {
            events.add(e);
        }
    }

    @Test
    public void pickingContactsForANewTeamHandsThePickToTheMessageTab() {
        SelectContactHomeActivity page = Robolectric.buildActivity(SelectContactHomeActivity.class,
                new Intent().putExtra("from", "/app/main")).setup().get();
        TeamRequests requests = new TeamRequests();
        EventBus.getDefault().register(requests);
        try {
            SelectManager.INSTANCE.addSelectPerson(new com.google.gson.Gson().fromJson(
                    "{\"imCode\":\"ei10004\",\"name\":\"Wang Fang\",\"displayNumber\":\"10004\"}", Employee.class));
            SelectManager.INSTANCE.addSelectOrganization(new Department("D13", "Finance", 1));
            SelectManager.INSTANCE.submitButtonClick("/app/main", page);
            Waits.until(() -> !requests.events.isEmpty());
            assertEquals(java.util.Arrays.asList("ei10004", "ei10003"), requests.events.get(0).getList());
        } finally {
            EventBus.getDefault().unregister(requests);
        }
    }

    @Test
    public void forwardSelectionIsClearedThroughItsProvider() {
        ConversationManager.INSTANCE.getSelectRecentChatData().put("ei10002",
                new RecentPersonBean("ei10002", "Chen Mo", "", RecentType.P2P, "", ""));
        ConversationService service = (ConversationService) ARouter.getInstance().build("/contact/forward/selected").navigation();
        service.clear();
        assertEquals(0, ConversationManager.INSTANCE.getTotalSelectCount());
    }
}
