/*
 * Checks the rules behind the followed-funds list. One part works directly on DbDao: each follow
 * gets a sort number, the newest is highest, and numbers are packed again after an unfollow.
 * Another part drives the edit, detail and add screens, using FollowJobTest's subclasses to read
 * the results they return. Before each test the fund database is filled from the asset CSV files,
 * and after each test it is closed. followed() reads the list back as code:sort_num, top first,
 * which is what most assertions compare.
 */
package com.selrelia.android.tty.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundAllInfo;
import com.selrelia.android.tty.db.FundKeyInfo;
import com.selrelia.android.tty.io.LoadAssetsFundInfo;
import com.selrelia.android.tty.view.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the followed-funds job rests on: the order kept in the database, and the screens
 *  that change it. */
@RunWith(RobolectricTestRunner.class)
public class FollowRulesTest {

    /**
     * The table that holds the fund keys and their attention flag.
     */
    private static final String T = "fund_key_list_table";
    /**
     * Opened again for each test by fundDatabase and closed by closeDatabase.
     */
    private DbDao dao;

    /** The fund database as the splash screen fills it from the assets. */
    @Before
    public void fundDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The same database name and version 3 that MarketJobsTest opens, so the screens and this
        // test see the same tables.
        dao = new DbDao(app, "chinapnrfund.db", 3);
        // Keys and values are loaded separately, each from its own CSV in the assets.
        dao.intsertAllKeys(T, LoadAssetsFundInfo.readCsvFileFromassets(app, "fundkey.csv", null));
        dao.intsertAllValues("fund_value_list_table",
                LoadAssetsFundInfo.readCsvFileFromassets(app, "fundvalue.csv", null));
    }

    @After
    public void closeDatabase() {
        dao.close();
    }

    @Test
    public void newestFollowFirstAndSortNumbersRepackedAfterAnUnfollow() {
        for (String code : new String[]{"510101", "540101", "570101"}) {
            dao.updateAttentionState(T, code, 1);
        }
        // Three follows get 1, 2 and 3 in follow order and are read back highest first.
        assertEquals(Arrays.asList("570101:3", "540101:2", "510101:1"), followed());
        assertEquals(1, dao.queryFundKeyInfoLikeCondition(T, "540101", true).get(0).getAttention());

        dao.updateAttentionState(T, "540101", 0); // the middle one
        // Removing the middle number, 2, leaves 3 and 1, which are packed again to 2 and 1.
        assertEquals(Arrays.asList("570101:2", "510101:1"), followed());
        assertFalse(dao.isAttention("540101"));
        assertEquals(0, dao.queryFundKeyInfoLikeCondition(T, "540101", true).get(0).getAttention());
        dao.updateAttentionState(T, "560501", 1); // a new one goes above the re-packed numbers
        // The new follow gets 3, one above the two remaining numbers.
        assertEquals(Arrays.asList("560501:3", "570101:2", "510101:1"), followed());
        dao.updateAttentionState(T, "560501", 0); // the top one
        dao.updateAttentionState(T, "510101", 0); // the bottom one
        assertEquals(Arrays.asList("570101:1"), followed());

        // the edit screen's save: the list order, first on top
        dao.insertAllAttention(new ArrayList<String>(Arrays.asList("510101", "580201", "570101")));
        // The saved order gets 3, 2 and 1 by list position, and 580201, not followed before, is
        // added by the save.
        assertEquals(Arrays.asList("510101:3", "580201:2", "570101:1"), followed());
    }

    @Test
    public void editScreenSavesTheDraggedOrderAndItsDeletes() throws Exception {
        // nothing followed (the Edit button can still be there when the recommendations fail)
        FollowJobTest.EditScreen empty = Robolectric.buildActivity(FollowJobTest.EditScreen.class).setup().get();
        // The edit screen opens with no rows when nothing is followed.
        assertEquals(0, ((ListView) empty.findViewById(R.id.dlistView)).getCount());
        empty.findViewById(R.id.tv_myatten_over).performClick();
        // Done still returns code 20, and the attention table stays empty.
        assertEquals(20, empty.code);
        assertEquals(0, dao.getCount("attention_fund_list_table"));

        for (String code : new String[]{"510101", "540101", "570101", "580201"}) {
            dao.updateAttentionState(T, code, 1);
        }
        FollowJobTest.EditScreen edit = Robolectric.buildActivity(FollowJobTest.EditScreen.class).setup().get();
        DragListView rows = (DragListView) edit.findViewById(R.id.dlistView);
        // The edit screen lists the follows newest first, the same order as the main list.
        assertEquals(Arrays.asList("580201", "570101", "540101", "510101"), inEdit(rows));
        AppHost.runFor(100);
        // Position 0 is the header, so a drop onto it leaves the order as it was.
        FollowJobTest.drag(rows, 2, 0); // onto the header row: refused
        assertEquals(Arrays.asList("580201", "570101", "540101", "510101"), inEdit(rows));
        // 570101, at position 2, moves below the last row to the end.
        FollowJobTest.drag(rows, 2, 4); // down
        assertEquals(Arrays.asList("580201", "540101", "510101", "570101"), inEdit(rows));

        AppHost.runFor(100);
        // With the list's top at position 0, child 2 is 540101; the delete changes the database at
        // once, before any save.
        rows.getChildAt(2).findViewById(R.id.iv_item_delete).performClick(); // 540101
        assertFalse(dao.isAttention("540101"));
        assertEquals(Arrays.asList("580201", "510101", "570101"), inEdit(rows));
        edit.onBackPressed();
        assertEquals(20, edit.code);
        // The back press saves the three remaining rows as 3, 2 and 1 in the order shown.
        assertEquals(Arrays.asList("580201:3", "510101:2", "570101:1"), followed());
    }

    @Test
    public void detailScreenTellsTheAddScreenOfAFollowMadeThere() throws Exception {
        // A server is started because the add screen's search and the detail screen are then run
        // against it.
        AppHost.server();
        FollowJobTest.AddScreen add = Robolectric.buildActivity(FollowJobTest.AddScreen.class).setup().get();
        ((EditText) add.findViewById(R.id.edt_search_input)).setText("530301");
        ListView found = (ListView) add.findViewById(R.id.lv_search_list);
        // Searching by a full code leaves exactly one result.
        AppHost.waitFor(() -> found.getCount() == 1, 5000);
        found.performItemClick(found.getChildAt(0), 0, 0);
        IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        FollowJobTest.DetailScreen detail = Robolectric.buildActivity(FollowJobTest.DetailScreen.class,
                request.intent).setup().get();
        detail.findViewById(R.id.funddetail_attentionImg).performClick();
        // The title bar's back returns 20 and reports the follow through attention_change and
        // attention_change_value.
        detail.onTitleBack(null);
        assertEquals(20, detail.code);
        assertTrue(detail.data.getBooleanExtra("attention_change", false));
        assertEquals(1, detail.data.getIntExtra("attention_change_value", 0));
        shadowOf(add).receiveResult(request.intent, detail.code, detail.data);
        // Receiving the result updates the add screen's item in place, without a new search.
        assertEquals(1, ((FundKeyInfo) found.getAdapter().getItem(0)).getAttention());
        assertEquals(Arrays.asList("530301:1"), followed());

        // its star on the add screen unfollows it again; the title bar's back returns 20
        AppHost.runFor(100);
        // The star on the same row now unfollows the fund.
        found.getChildAt(0).findViewById(R.id.iv_search_star).performClick();
        assertFalse(dao.isAttention("530301"));
        add.onTitleBack(null);
        assertEquals(20, add.code);
    }

    /** The followed funds as the list reads them, "code:sort_num", top first. */
    private List<String> followed() {
        List<String> out = new ArrayList<String>();
        // Reads the follows through queryAttentionFundInfoList, so the order is the list's own
        // order.
        for (FundAllInfo f : dao.queryAttentionFundInfoList()) {
            out.add(f.getFund_code() + ":" + f.getSort_num());
        }
        return out;
    }

    /** The fund codes of the edit screen's rows, in its adapter's order (row 0 is the header). */
    private static List<String> inEdit(ListView rows) {
        List<String> out = new ArrayList<String>();
        // Starts at 1 to skip the header, and reads the adapter rather than views, so rows not
        // laid out are included.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            out.add(((FundAllInfo) rows.getAdapter().getItem(i)).getFund_code());
        }
        return out;
    }
}
