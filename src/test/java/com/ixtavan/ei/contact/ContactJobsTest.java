package com.ixtavan.ei.contact;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.data.RecentPersonBean;
import com.ixtavan.ei.common.data.RecentType;
import com.ixtavan.ei.common.event.CreateTeamEvent;
import com.ixtavan.ei.common.search.Department;
import com.ixtavan.ei.common.search.Employee;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.contact.ui.ContactTabFragment;
import com.ixtavan.ei.contact.ui.OrganizationActivity;
import com.ixtavan.ei.contact.ui.SelectContactHomeActivity;
import com.ixtavan.ei.contact.ui.TeamGroupTabFragment;
import com.ixtavan.ei.contact.ui.adapter.ContactOrganizationTypeAdapter;
import com.ixtavan.ei.common.provider.ConversationService;
import com.ixtavan.ei.message.IMLoginServiceImpl;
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
        CurrentUserInfo user = new CurrentUserInfo();
        user.setImCode("ei10001");
        user.setName("Lin Xiao");
        user.setDisplayNumber("10001");
        AuthManager.getInstance().login("token-ei10001", user);
        new IMLoginServiceImpl().startIMLogin(RuntimeEnvironment.getApplication());
        Waits.until(() -> "ei10001".equals(StandInIM.loggedInAccount()));
    }

    private static <T extends androidx.fragment.app.Fragment> T show(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void contactTabShowsTheFrequentContactsAndItsEntries() {
        backend.ContactBackend.setFrequenter("10004", 1);
        ContactTabFragment tab = show(new ContactTabFragment());
        // the header and the two frequent contacts
        Waits.until(() -> tab.mContactAdapter.getItemCount() == 3);
        assertEquals(3, tab.mContactAdapter.getItemCount());
        backend.ContactBackend.setFrequenter("10004", 0);
    }

    @Test
    public void organisationShowsTheDepartmentsOfTheTopAndTheirPeople() {
        OrganizationActivity page = Robolectric.buildActivity(OrganizationActivity.class,
                OrganizationActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerOriginView);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        List<String> names = new ArrayList<>();
        for (Object m : ((ContactOrganizationTypeAdapter) list.getAdapter()).getData()) {
            if (m instanceof Department) names.add(((Department) m).getName());
        }
        assertTrue(names.containsAll(java.util.Arrays.asList("Engineering", "Design", "Finance")));
    }

    @Test
    public void myTeamsListTheTeamsTheUserManages() {
        StandInIM.createTeam("ei10001", "Release crew", Collections.singletonList("ei10002"));
        TeamGroupTabFragment tab = show(TeamGroupTabFragment.newInstance(TeamGroupTabFragment.TYPE_MANAGE));
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerViewOften);
        Waits.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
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
