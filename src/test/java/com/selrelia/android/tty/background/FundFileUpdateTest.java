/*
 * Runs the FileDownLoadService that the launch started, directly through Robolectric's
 * intent-service controller, and checks what it leaves behind. It looks at the key and value dates
 * kept in HelperUtils' shared preferences, at the row counts of the fund tables, and at the
 * ranking pages opened from the net-value tab. Expected values come from the FundServer's own
 * value CSV, so the assertions follow whatever data the server holds. The second test runs one
 * service intent three times, with the server stopped, then up, then unchanged, to show that a
 * failed or empty run moves neither a date nor a row.
 */
package com.selrelia.android.tty.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.FundNetValueActivity;
import com.selrelia.android.tty.activity.MainActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.service.FileDownLoadService;
import com.selrelia.android.tty.utils.HelperUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ttyserver.FundServer;

/** The fund file update that the launch starts brings newer funds and values into the lists. */
@RunWith(RobolectricTestRunner.class)
public class FundFileUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void leave() throws Exception {
        AppHost.closeMain();
    }

    @Test
    public void launchFetchesNewerFundsAndValuesIntoTheLists() throws Exception {
        FundServer server = AppHost.server();
        MainActivity main = AppHost.launch();
        // a fund that the shipped file lacks (the server added it after the default key date)
        DbDao dao = new DbDao(app, "chinapnrfund.db", 3);
        dao.deleteOneLineFromTableWhere("fund_key_list_table", "fund_code", "570603");
        dao.close();

        // Runs synchronously, so by the time it returns the service has fetched and stored
        // everything.
        run(startedService());

        // The server's newest row for this fund: index 1 is its date and index 2 its net worth,
        // which the bond list must show.
        String[] bond = valueRow(server, "540101");
        SharedPreferences sp = HelperUtils.getInstance().getSharedPreferences(app);
        // The key date becomes today's date as yyyyMMdd, while the value date follows the newest
        // date in the server's data.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()),
                sp.getString("dowmload_file_key_date", null));
        assertEquals(bond[1], sp.getString("dowmload_file_value_date", null));
        // Positions 2 and 6 of the type list are the types whose pages the assertions expect to
        // hold the bond and the QDII funds.
        String bonds = fundList(main, 2);
        // The whole page text is the assertion message, so a failure shows what the page held.
        assertTrue(bonds, bonds.contains("北辰稳健债券A") && bonds.contains(bond[2]));
        assertFalse(bonds, bonds.contains("中和信用增利债券")); // now off sale on the server
        String qdii = fundList(main, 6);
        assertTrue(qdii, qdii.contains("金桥亚洲机会QDII"));
    }

    @Test
    public void runsThatBringNothingLeaveTheDatabaseAndDatesAlone() throws Exception {
        FundServer server = AppHost.server();
        AppHost.launch();
        // Kept so that the same service request can be run again below.
        Intent service = startedService();
        SharedPreferences sp = HelperUtils.getInstance().getSharedPreferences(app);
        DbDao dao = new DbDao(app, "chinapnrfund.db", 3);
        // Counted before any run, to compare with the count after a run that brings nothing new.
        int values = dao.getCount("fund_value_list_table");

        // With the server down, the run fails: the key date stays at the shipped default, and no
        // value date is stored.
        server.stop();
        run(service);
        assertEquals("20150916", sp.getString("dowmload_file_key_date", null));
        assertNull(sp.getString("dowmload_file_value_date", null));

        FundServer up = AppHost.server();
        run(service);
        String valueDate = sp.getString("dowmload_file_value_date", null);
        // The restarted server's run stores the server's newest value date.
        assertEquals(valueRow(up, "540101")[1], valueDate);
        // nothing newer now: the tables keep what they hold
        run(service);
        assertEquals(valueDate, sp.getString("dowmload_file_value_date", null));
        assertEquals(values, dao.getCount("fund_value_list_table"));
        dao.close();
    }

    /** The FileDownLoadService that LaunchActivity started (it is online). */
    private Intent startedService() {
        // Each call takes one intent off the application's started-service queue, so services
        // started before the match are dropped; if none matches, the test fails.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(FileDownLoadService.class.getName())) {
                return i;
            }
        }
        throw new AssertionError("FileDownLoadService was not started");
    }

    private static void run(Intent service) {
        Robolectric.buildIntentService(FileDownLoadService.class, service).create().handleIntent().destroy();
    }

    /** A fund's newest value row on the server: code, date, net worth, ... */
    private static String[] valueRow(FundServer server, String code) {
        // Matching on the code followed by a comma keeps a longer code with the same prefix from
        // matching.
        for (String line : server.fundValueCsv("99999999").split("\n")) {
            if (line.startsWith(code + ",")) {
                return line.split(",");
            }
        }
        throw new AssertionError(code);
    }

    /** The texts of the ranking page of one fund type, opened from the net-value tab's type list. */
    private static String fundList(MainActivity main, int type) throws Exception {
        ((RadioButton) main.findViewById(R.id.main_fundValueRdo)).performClick();
        AppHost.runFor(300);
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.vp_fund_page);
        ListView types = null;
        // Picks the pager's plain ListView and skips the ExpandableListView, which is also a
        // ListView; if there are several, the last one wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ListView && !(page instanceof ExpandableListView)) {
                types = (ListView) page;
            }
        }
        assertNotNull(types);
        // Clicks the row at the type's position, with that position also passed as the id.
        types.performItemClick(types.getChildAt(type), type, type);
        Intent ranking = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the intent that the click started, so the ranking page is built
        // from it here.
        FundNetValueActivity page = Robolectric.buildActivity(FundNetValueActivity.class, ranking).setup().get();
        AppHost.runFor(300);
        return AppHost.visibleTexts(page.getWindow().getDecorView());
    }
}
