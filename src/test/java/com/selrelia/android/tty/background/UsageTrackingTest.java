/*
 * Drives the app under Robolectric against a local FundServer and checks the usage events the
 * server receives. It covers screen and tap events, the fields and session id each event carries,
 * and what happens to events whose send fails: they wait in Postbe3's database and leave later in
 * batches. Each test takes a server, launches the main screen, and has it closed again by leave().
 * The queue tests first empty the queue with drainedQueue so their counts start from zero. One
 * test also re-runs Postbe3's setup by reflection to act out a new start of the app.
 */
package com.selrelia.android.tty.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Build;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.FundNetValueActivity;
import com.selrelia.android.tty.activity.MainActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.report.PostBeSendingBean;
import com.selrelia.android.tty.report.PostBeWaitedBean;
import com.selrelia.android.tty.report.Postbe3;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.PostBeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.DbManager;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ttyserver.FundServer;

/** Usage tracking: page and tap events reach the tracking endpoint; failed ones wait in Postbe3's queue. */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {

    @After
    public void leave() throws Exception {
        // Each test launches its own main screen, so the one left by the previous test is closed
        // here before the next launch.
        AppHost.closeMain();
    }

    @Test
    public void screensAndTapsReachTheTrackingEndpoint() throws Exception {
        // The server is taken before the launch so that the launch event, 00000000, has somewhere
        // to arrive.
        FundServer server = AppHost.server();
        MainActivity main = AppHost.launch();
        ((RadioButton) main.findViewById(R.id.main_fundValueRdo)).performClick();
        // Gives the tab switch time to run before the next view is looked up, because that view
        // belongs to the page the tab shows.
        AppHost.runFor(300);
        ((RadioButton) main.findViewById(R.id.rb_fund_firm)).performClick();
        AppHost.runFor(300);
        ExpandableListView companies = (ExpandableListView) main.findViewById(R.id.flv_fund_complist);
        // Taps child 0 of group 0, the first company under the first initial, by turning its
        // packed position into the flat position the list's click expects.
        companies.performItemClick(null,
                companies.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The tap starts the company screen rather than showing it, so the screen is built here
        // from that same intent; that is what makes the company page send its own event.
        Intent company = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(FundNetValueActivity.class, company).setup();

        // launch, the net-value tab (BaseActivity), a company tap (BaseFragment), the company page
        List<String> expected = Arrays.asList("00000000", "00170000", "00170013", "00190000");
        // containsAll ignores order, because the events reach the server asynchronously and may
        // arrive in any order.
        AppHost.waitFor(() -> server.postbeEvents().containsAll(expected), 10000);
        // The company-tap event must name the same company the started screen received in its name
        // extra.
        assertEquals(company.getStringExtra("name"), event(server, "00170013").get("com_alias"));
    }

    @Test
    public void eventsCarryTheirFieldsAndACheckvalueTheServerAccepts() throws Exception {
        FundServer server = AppHost.server();
        AppHost.launch();
        // The launch event is awaited first so its session id exists to compare with the later
        // event's.
        AppHost.waitFor(() -> server.postbeEvents().contains("00000000"), 10000);
        // A customer id set before the send travels inside str_array as usrCustId.
        PersonInfo.getInstance().setUsrCustId("6000060000000001");
        try {
            // Each inner pair is key then value; the pair appears both as a top-level field of the
            // event and again inside str_array.
            PostBeUtils.send("00170013", new String[][]{{"com_alias", "安和基金"}});
            AppHost.waitFor(() -> server.postbeEvents().contains("00170013"), 10000);
        } finally {
            // Cleared in finally, so a failed wait does not leave a customer id behind for later
            // tests.
            PersonInfo.getInstance().clearInfo();
        }
        // the server keeps only events whose checkvalue matches md5(blocks in order + key)
        Map<String, String> ev = event(server, "00170013");
        assertEquals("postbe", ev.get("act"));
        assertEquals("Android", ev.get("app_platform"));
        assertEquals("tty_client", ev.get("app_client"));
        assertEquals("2.1.1", ev.get("app_version"));
        assertEquals("selrelia", ev.get("channel"));
        assertEquals(Build.MODEL, ev.get("model"));
        assertEquals(HelperUtils.getInstance().getUid(), ev.get("uid"));
        // Only the shape yyyy-MM-dd HH:mm:ss is checked, since the time itself changes from run to
        // run.
        assertTrue(ev.get("datetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("安和基金", ev.get("com_alias"));
        // str_array arrives as a JSON text inside the form field, so it is parsed before its keys
        // are read.
        JSONObject extra = new JSONObject(ev.get("str_array"));
        assertEquals("安和基金", extra.getString("com_alias"));
        assertEquals("6000060000000001", extra.getString("usrCustId"));
        // one session for events close together
        assertEquals(new JSONObject(event(server, "00000000").get("str_array")).getString("session_id"),
                extra.getString("session_id"));
    }

    /**
     * Walks the queue through its numbers: 89 failed sends all wait, a later success leaves them
     * waiting, and the next failure sends out 89 + 1 = 90 events as 88 and then 2.
     */
    @Test
    public void failedEventsWaitAndLeaveInBatchesOfEightyEightAtALaterFailure() throws Exception {
        FundServer server = AppHost.server();
        AppHost.launch();
        // Emptied first so the count of 89 below counts only this test's events.
        DbManager queue = drainedQueue();
        // With the server stopped, every send below fails and lands in the queue.
        server.stop();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < 89; i++) {
            // The id is 0099 plus i padded to four digits, e.g. i = 7 gives 00990007, so sorting
            // the ids as text gives the sending order; the final comparison relies on this.
            ids.add(String.format("0099%04d", i));
            PostBeUtils.send(ids.get(i));
        }
        // from the 66th on, each failure tries the queue as a batch, which fails too and comes back
        AppHost.waitFor(() -> queue.selector(PostBeWaitedBean.class).count() == 89, 30000);

        FundServer up = AppHost.server();
        // A send that succeeds goes alone, which is why the server counts exactly one event and
        // the queue still holds 89.
        PostBeUtils.send("00990100");
        AppHost.waitFor(() -> up.postbeCount() == 1, 10000);
        assertEquals(89, queue.selector(PostBeWaitedBean.class).count());

        // the next failed send takes the 90 waiting events out: 88, then the rest
        up.failPostbe(1);
        // This event fails, joins the 89 waiting ones and leaves with them, so it belongs in the
        // expected list: 89 + 1 = 88 + 2.
        ids.add("00990101");
        PostBeUtils.send("00990101");
        // The preferences hold sendingTemp while a batch is on its way; waiting for the key to
        // disappear as well as for two batches means both replies have been handled.
        SharedPreferences kept = x.app().getSharedPreferences("MODULE_POSTBE", Context.MODE_PRIVATE);
        AppHost.waitFor(() -> up.postbeBatches().size() == 2 && !kept.contains("sendingTemp"), 10000);
        assertEquals(Arrays.asList(88, 2), up.postbeBatches());
        // Entry 0 is 00990100, sent alone earlier; the next 90 are the two batches, sorted because
        // the order inside them is not asserted.
        List<String> got = up.postbeEvents().subList(1, 91);
        Collections.sort(got);
        assertEquals(ids, got);
        // Afterwards neither the waiting table nor the sending table keeps a row.
        assertEquals(0, queue.selector(PostBeWaitedBean.class).count() + queue.selector(PostBeSendingBean.class).count());
    }

    @Test
    public void aBatchCutOffMidSendIsRestoredOnceAtTheNextStart() throws Exception {
        FundServer server = AppHost.server();
        AppHost.launch();
        DbManager queue = drainedQueue();
        server.stop();
        for (int i = 0; i < 3; i++) {
            // Sends 00980000, 00980001 and 00980002 while the server is down.
            PostBeUtils.send("0098000" + i);
        }
        AppHost.waitFor(() -> queue.selector(PostBeWaitedBean.class).count() == 3, 10000);
        FundServer up = AppHost.server();
        // the batch leaves the table and is kept in the preferences while it is on its way;
        // the app stops before the reply is handled, and starts again
        Postbe3.instance.flush();
        restartPostbe();
        // The restore puts the three back, into the sending table.
        assertEquals(3, queue.selector(PostBeSendingBean.class).count());
        // restored once: a later start has nothing left to put back (and send again)
        SharedPreferences kept = x.app().getSharedPreferences("MODULE_POSTBE", Context.MODE_PRIVATE);
        // The set in the preferences is emptied by the restore, so a later start finds nothing to
        // put back.
        assertTrue(kept.getStringSet("sendingTemp", new HashSet<String>()).isEmpty());

        AppHost.waitFor(() -> up.postbeBatches().size() == 2 && !kept.contains("sendingTemp"), 10000);
        // Once both batches are done, the sending table is empty again.
        assertEquals(0, queue.selector(PostBeSendingBean.class).count());
    }

    /**
     * Returns the first event the server recorded with that function_id; when there is none it
     * throws AssertionError, so the test fails naming the missing id.
     */
    private static Map<String, String> event(FundServer server, String functionId) {
        for (Map<String, String> ev : server.postbeData()) {
            if (functionId.equals(ev.get("function_id"))) {
                return ev;
            }
        }
        throw new AssertionError("no event " + functionId);
    }

    /** Postbe3's queue database, emptied of what earlier tests left in it. */
    private static DbManager drainedQueue() throws Exception {
        // Opens the database under Postbe3's own name, in the files directory, so the test reads
        // the same tables the queue writes.
        DbManager queue = x.getDb(new DbManager.DaoConfig().setDbName(Postbe3.POSTBE_DB_NAME)
                .setDbDir(x.app().getFilesDir()));
        // flush runs only when rows are waiting; the wait then covers both tables, which also
        // catches a batch that was already in the sending table.
        if (queue.selector(PostBeWaitedBean.class).count() > 0) {
            Postbe3.instance.flush();
        }
        AppHost.waitFor(() -> queue.selector(PostBeWaitedBean.class).count()
                + queue.selector(PostBeSendingBean.class).count() == 0, 10000);
        return queue;
    }

    /** Postbe3's setup as at the next start of the app (the singleton lives on in this JVM). */
    private static void restartPostbe() throws Exception {
        // isInited is reset through reflection because init would otherwise find the singleton
        // already set up and not run its start-up steps again.
        Field inited = Postbe3.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.setBoolean(Postbe3.instance, false);
        Postbe3.instance.init((Application) x.app());
    }
}
