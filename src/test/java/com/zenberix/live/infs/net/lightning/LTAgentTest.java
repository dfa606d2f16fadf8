/*
 * Runs two LTAgent clients against one LightningServer and checks that a collection watch on one
 * agent receives the other agent's writes. The first test traces a watch through an add, a merge,
 * an overwrite of another document and a delete, then runs a limited, ordered query. The second
 * test checks that a second watch on the same collection keeps receiving writes after the first
 * watch is removed and the agent reconnects. Callbacks can arrive on other threads, so results are
 * gathered in CopyOnWriteArrayLists and polled by waitFor.
 */
package com.zenberix.live.infs.net.lightning;

import com.ixtavan.ei.Waits;
import com.zenberix.live.infs.net.lightning.model.Conditions;
import com.zenberix.live.infs.net.lightning.model.DocumentSnapshot;
import com.zenberix.live.infs.net.lightning.model.SetOption;
import com.zenberix.live.infs.net.lightning.ref.CollectionRef;
import com.zenberix.live.infs.net.lightning.ref.DocumentRef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import lightning.LightningServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two agents share a collection through the signalling server: writes of one reach the other's watch. */
@RunWith(RobolectricTestRunner.class)
public class LTAgentTest {

    static void waitFor(BooleanSupplier check) throws InterruptedException {
        // Polls every 20 ms until the check holds or Waits.BOUND_MS has passed; unlike the other
        // tests' helpers, it does not idle the main looper.
        long end = System.currentTimeMillis() + Waits.BOUND_MS;
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(check.getAsBoolean());
    }

    private static LTAgent agent() throws InterruptedException {
        LTAgent agent = new LTAgent();
        // Each agent is pointed at the URL that LightningServer.start() returns, and is treated as
        // ready once it has a connection id.
        agent.setServerUrl(LightningServer.start());
        agent.connect();
        waitFor(() -> agent.getConnectionId() != null);
        return agent;
    }

    private static Map<String, Object> user(String number, int status) {
        Map<String, Object> m = new HashMap<>();
        // A null number leaves userNumber out of the map, so a MERGE write with it changes only
        // status.
        if (number != null) m.put("userNumber", number);
        m.put("status", status);
        return m;
    }

    @Test
    public void watchSeesOtherAgentsWritesInOrder() throws Exception {
        LTAgent a = agent();
        LTAgent b = agent();
        List<String> events = new CopyOnWriteArrayList<>();
        List<Integer> snapshots = new CopyOnWriteArrayList<>();
        String[][] order = {{"userNumber", "ASC"}};
        // The callback gets a null snapshot with the whole list for an initial snapshot; otherwise
        // it gets the changed document and the list after the change. Each event records the
        // action, key, status and list size.
        a.collection("sessions").document("s1").collection("users").watch(new Conditions(100, order, new String[][]{{}}), (DocumentSnapshot s, List<DocumentSnapshot> list) -> {
            if (s == null) snapshots.add(list.size());
            else events.add(s.getAction() + ":" + s.getName().getDocumentKey() + ":" + s.getValue().get("status") + ":" + list.size());
            return Unit.INSTANCE;
        });
        waitFor(() -> !snapshots.isEmpty()); // the watch stands before the other agent writes
        DocumentRef doc = b.collection("sessions").document("s1").collection("users").document("u2");
        doc.set(user("u2", 1), SetOption.MERGE, Collections.emptyList(), r -> Unit.INSTANCE);
        // The merge carries only status, so u2 keeps its userNumber and the watch reports MODIFY
        // with status 2 and still one document.
        doc.set(user(null, 2), SetOption.MERGE, Collections.emptyList(), r -> Unit.INSTANCE);
        b.document("sessions/s1/users/u1").set(user("u1", 1), SetOption.OVERWRITE, Collections.emptyList(), r -> Unit.INSTANCE);
        doc.delete(r -> Unit.INSTANCE);
        waitFor(() -> events.size() == 4);
        // Trace of the four events: u2 is added (1 document), u2's status is merged to 2, u1 is
        // added (2 documents), and u2 is removed, reported with its last status 2 and the list
        // back at 1.
        assertEquals(Arrays.asList("ADD:u2:1:1", "MODIFY:u2:2:1", "ADD:u1:1:2", "REMOVE:u2:2:1"), events);

        List<String> queried = new CopyOnWriteArrayList<>();
        List<String> written = new CopyOnWriteArrayList<>();
        // Rewrites u2's document with userNumber u0, so in ascending userNumber order it sorts
        // before u1 even though its key is u2.
        doc.set(user("u0", 1), SetOption.OVERWRITE, Collections.emptyList(), r -> {
            written.add("u2");
            return Unit.INSTANCE;
        });
        waitFor(() -> !written.isEmpty());
        // A limit of 1 with ascending userNumber returns only the first document, which is u2
        // (userNumber u0) rather than u1.
        a.collection("sessions/s1/users").query(new Conditions(1, order, new String[][]{{}}), list -> {
            for (DocumentSnapshot s : list) queried.add(s.getName().getDocumentKey());
            return Unit.INSTANCE;
        });
        waitFor(() -> !queried.isEmpty());
        assertEquals(Collections.singletonList("u2"), queried);
        a.disconnect();
        b.disconnect();
    }

    @Test
    public void sharedWatchKeepsGettingWritesAfterTheFirstWatcherLeavesAndTheAgentReconnects() throws Exception {
        LTAgent a = agent();
        LTAgent b = agent();
        // A limit of 100, ascending userNumber and an empty filter row; both watches use these
        // same conditions.
        Conditions all = new Conditions(100, new String[][]{{"userNumber", "ASC"}}, new String[][]{{}});
        List<Integer> first = new CopyOnWriteArrayList<>();
        List<String> second = new CopyOnWriteArrayList<>();
        CollectionRef users = a.collection("sessions/s2/users");
        // watch returns an id, which unwatch later uses to remove just this watcher.
        long w1 = users.watch(all, (DocumentSnapshot s, List<DocumentSnapshot> list) -> {
            first.add(list.size());
            return Unit.INSTANCE;
        });
        waitFor(() -> !first.isEmpty());
        // A second watcher on the same query gets its own initial snapshot, the first of the two
        // it expects.
        users.watch(all, (DocumentSnapshot s, List<DocumentSnapshot> list) -> {
            second.add(s == null ? "snapshot" : s.getAction() + ":" + s.getName().getDocumentKey());
            return Unit.INSTANCE;
        });
        users.unwatch(w1);
        a.disconnect();
        a.connect();
        waitFor(() -> second.size() == 2); // the re-watch answers with a fresh snapshot
        b.document("sessions/s2/users/u3").set(user("u3", 1), SetOption.OVERWRITE, Collections.emptyList(), r -> Unit.INSTANCE);
        waitFor(() -> second.size() == 3);
        // Two snapshots (the first from watching, the second after reconnecting) then u3's add
        // show that this watch outlives both the first watcher's removal and the reconnect.
        assertEquals(Arrays.asList("snapshot", "snapshot", "ADD:u3"), second);
        a.disconnect();
        b.disconnect();
    }
}
