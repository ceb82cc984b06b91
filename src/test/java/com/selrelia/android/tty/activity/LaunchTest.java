/*
 * Launches the app through AppHost with the test server running. It checks that each fund table
 * holds one row per data line of its CSV asset, and that the main screen shows four bottom tabs
 * with the home tab selected.
 */
package com.selrelia.android.tty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.db.DbDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The splash fills the fund database from the assets and hands on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchFillsDatabaseAndOpensMainScreenWithFourTabs() throws Exception {
        // Called only so that the server is up before the launch; the returned server is not
        // needed.
        AppHost.server();
        MainActivity main = AppHost.launch();

        DbDao dao = new DbDao(RuntimeEnvironment.getApplication(), "chinapnrfund.db", 3);
        assertEquals(assetRows("fundkey.csv"), dao.getCount("fund_key_list_table"));
        assertEquals(assetRows("fundvalue.csv"), dao.getCount("fund_value_list_table"));

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_bottomTab);
        assertEquals(4, tabs.getChildCount());
        assertTrue(((RadioButton) main.findViewById(R.id.main_pageRdo)).isChecked());
    }

    private static int assetRows(String name) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open(name), "UTF-8"));
        // Starts at -1 so the header line is not counted, and blank lines are skipped: a header,
        // three data lines and a trailing blank line give 3.
        int rows = -1; // the first line is the header
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() > 0) {
                rows++;
            }
        }
        in.close();
        return rows;
    }
}
