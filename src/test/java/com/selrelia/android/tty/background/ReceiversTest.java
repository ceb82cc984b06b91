/*
 * Checks receivers declared in the manifest by delivering their broadcasts through Robolectric and
 * reading the shared preferences they write. The connectivity test shows the home screen data is
 * written to home_data only once the active network is gone. The cover-install test finds
 * CoverInstallsReceiver among the registered receivers and calls it directly, then relaunches the
 * app to show the fund tables are filled from the shipped files again.
 */
package com.selrelia.android.tty.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.MainActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.receiver.CoverInstallsReceiver;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.view.AutoTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import ttyserver.FundServer;

/** The receivers declared in the manifest act when their broadcast arrives. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void leave() throws Exception {
        AppHost.closeMain();
    }

    @Test
    public void losingTheNetworkKeepsTheHomeScreenForLater() throws Exception {
        FundServer server = AppHost.server();
        MainActivity main = AppHost.launch();
        // Waits until the home list shows this fund, so there is loaded data for the receiver to
        // keep.
        AppHost.waitFor(() -> AppHost.visibleTexts(main.findViewById(R.id.rlv_home_list)).contains("安和成长股票"), 10000);
        SharedPreferences home = app.getSharedPreferences("home_data", Context.MODE_PRIVATE);
        // Cleared so that anything found afterwards was written by the receiver.
        home.edit().clear().commit();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runFor(100);
        assertTrue(home.getAll().isEmpty()); // still connected: nothing to keep

        // With no active network info the device counts as offline, which is when the receiver
        // keeps the screen's data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runFor(100);
        // The text shown in atv_home_sh must be what was stored under sh_value.
        assertEquals(((AutoTextView) main.findViewById(R.id.atv_home_sh)).getText(), home.getString("sh_value", null));
        assertTrue(home.getString("commend0", "").contains("安和成长股票"));
    }

    @Test
    public void coverInstallSetsTheFundFilesBackToTheShippedOnes() throws Exception {
        AppHost.server();
        AppHost.launch();
        SharedPreferences sp = HelperUtils.getInstance().getSharedPreferences(app);
        // Both dates are set away from the shipped defaults, so a reset to the defaults shows.
        sp.edit().putString("dowmload_file_key_date", "20261213").putString("dowmload_file_value_date", "20261211").commit();
        DbDao dao = new DbDao(app, "chinapnrfund.db", 3);
        // Counted before the deletes, so the relaunch can be compared with the full shipped
        // counts.
        int keys = dao.getCount("fund_key_list_table");
        int values = dao.getCount("fund_value_list_table");
        dao.deleteOneLineFromTableWhere("fund_key_list_table", "fund_code", "510101");
        dao.deleteOneLineFromTableWhere("fund_value_list_table", "fund_code", "510101");

        // Robolectric registers manifest receivers by action alone, so a package: intent would
        // match no filter; it is handed to the registered receiver as the system would.
        BroadcastReceiver cover = null;
        // Keeps the last CoverInstallsReceiver whose filter has the package-removed action.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof CoverInstallsReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_PACKAGE_REMOVED)) {
                cover = w.broadcastReceiver;
            }
        }
        // Another package's removal must leave the stored dates alone.
        cover.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app")));
        assertEquals("20261211", sp.getString("dowmload_file_value_date", null));
        // Removal of the app's own package sets the key date back to the shipped default and drops
        // the value date.
        cover.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.selrelia.android.tty.activity")));
        assertEquals("20150916", sp.getString("dowmload_file_key_date", null));
        assertNull(sp.getString("dowmload_file_value_date", null));

        // the next start loads the shipped fund files again
        AppHost.closeMain();
        AppHost.launch();
        assertEquals(keys, dao.getCount("fund_key_list_table"));
        assertEquals(values, dao.getCount("fund_value_list_table"));
        // The test requires this flag to read -1 once the relaunch has filled the tables again.
        assertEquals(-1, CoverInstallsReceiver.fundTablesFlag);
        dao.close();
    }
}
