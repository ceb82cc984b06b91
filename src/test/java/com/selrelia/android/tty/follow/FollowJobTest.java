/*
 * Follows the followed-funds tab through one long session: the first-run guide, following from the
 * recommendations and from the home tab, adding from the search screen, reordering and deleting on
 * the edit screen, buy asking for a login, and unfollowing on the detail screen and with the
 * stars. A relaunch at the end checks that the guide does not come back. Each screen opened for a
 * result is built from the intent the main screen started, using subclasses that record the result
 * at their first finish(). That code and data are then handed back through receiveResult, as
 * Android would do. The static helpers read rows from laid-out child views only, and
 * FollowRulesTest reuses them. The tall screen qualifier gives those lists room to lay out more
 * rows as children.
 */
package com.selrelia.android.tty.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.FundDetailActivity;
import com.selrelia.android.tty.activity.GuideMaskActivity;
import com.selrelia.android.tty.activity.LoginActivity;
import com.selrelia.android.tty.activity.MainActivity;
import com.selrelia.android.tty.activity.MyAttenAddActivity;
import com.selrelia.android.tty.activity.MyAttenEditActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.view.DragListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The followed-funds tab, from nothing followed to a reordered list and back again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FollowJobTest {

    /** The screens the tab opens for a result, ended as Android ends them: the caller gets the
     *  result that was set when finish() first ran (a second finish() is ignored). */
    public static class AddScreen extends MyAttenAddActivity {
        /**
         * Starts at -1, which is Activity.RESULT_OK, so a screen that never finishes would hand
         * back RESULT_OK rather than an unset code.
         */
        int code = -1;
        /**
         * Stays null until the first finish() reads the result intent.
         */
        Intent data;

        @Override
        public void finish() {
            if (!isFinishing()) {
                code = shadowOf(this).getResultCode();
                data = shadowOf(this).getResultIntent();
            }
            // super.finish() still runs every time, so isFinishing() turns true and the guard
            // above holds for any later call.
            super.finish();
        }
    }

    /**
     * Records the code only: the main screen is given null data for the edit screen's result.
     */
    public static class EditScreen extends MyAttenEditActivity {
        int code = -1;

        @Override
        public void finish() {
            if (!isFinishing()) {
                code = shadowOf(this).getResultCode();
            }
            super.finish();
        }
    }

    /**
     * Records code and data, because the detail screen reports a changed follow through extras of
     * its result intent.
     */
    public static class DetailScreen extends FundDetailActivity {
        int code = -1;
        Intent data;

        @Override
        public void finish() {
            if (!isFinishing()) {
                code = shadowOf(this).getResultCode();
                data = shadowOf(this).getResultIntent();
            }
            super.finish();
        }
    }

    @After
    public void close() throws Exception {
        AppHost.closeMain();
    }

    @Test
    public void followReorderDeleteAndUnfollowFromTheThirdTab() throws Exception {
        AppHost.server();
        // Logged out, so the buy button further down has to lead to the login screen.
        HelperUtils.getInstance().setIs_login_ok(false);
        MainActivity main = AppHost.launch();
        // The first visit to the third tab starts the guide screen.
        main.findViewById(R.id.main_myAttonRdo).performClick();
        assertTrue(started(main, GuideMaskActivity.class));
        // The guide is built fresh without the started intent; a tap on its layout finishes it.
        GuideMaskActivity guide = Robolectric.buildActivity(GuideMaskActivity.class).setup().get();
        guide.findViewById(R.id.guide_layout).performClick();
        assertTrue(guide.isFinishing());
        ListView list = (ListView) main.findViewById(R.id.lv_attention);
        View hint = main.findViewById(R.id.lyout_atten_info);
        View edit = main.findViewById(R.id.tv_atten_edit);
        // With nothing followed the tab lists five recommended funds, shows the hint and hides
        // Edit.
        AppHost.waitFor(() -> list.getChildCount() == 5, 5000);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, edit.getVisibility());

        // the star of a recommended fund follows it; then one followed on the home tab comes first
        rowOf(list, R.id.tv_item_number_time, "540101").findViewById(R.id.imv_item_attention).performClick();
        expectRows(list, R.id.tv_item_number_time, "540101");
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
        main.findViewById(R.id.main_pageRdo).performClick();
        ListView home = (ListView) main.findViewById(R.id.rlv_home_list);
        AppHost.waitFor(() -> rowOf(home, R.id.tv_commend_value, "500401") != null, 5000);
        rowOf(home, R.id.tv_commend_value, "500401").findViewById(R.id.iv_commend_star).performClick();
        main.findViewById(R.id.main_myAttonRdo).performClick();
        // The fund followed from the home tab, being the newest follow, comes above 540101.
        expectRows(list, R.id.tv_item_number_time, "500401", "540101");

        // the add screen: search, star two money funds, back
        main.findViewById(R.id.iv_atten_add).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The add screen is built from the intent the main screen asked a result for, so the
        // captured result matches that request.
        AddScreen add = Robolectric.buildActivity(AddScreen.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.edt_search_input)).setText("货币");
        ListView found = (ListView) add.findViewById(R.id.lv_search_list);
        // Waits for the second code, which means the search results are laid out before any star
        // is tapped.
        AppHost.waitFor(() -> rowOf(found, R.id.tv_search_fundid, "580201") != null, 5000);
        rowOf(found, R.id.tv_search_fundid, "570101").findViewById(R.id.iv_search_star).performClick();
        // 580201 is starred last, so as the newest follow it heads the list after the back press.
        rowOf(found, R.id.tv_search_fundid, "580201").findViewById(R.id.iv_search_star).performClick();
        add.onBackPressed();
        shadowOf(main).receiveResult(request.intent, add.code, add.data);
        expectRows(list, R.id.tv_item_number_time, "580201", "570101", "500401", "540101");
        // a followed money fund shows its own figures
        View money = rowOf(list, R.id.tv_item_number_time, "570101");
        assertEquals("七日年化", text(money, R.id.txt_item_netValue));
        assertEquals("万份收益", text(money, R.id.txt_item_dayUp));

        // the edit screen: drag the last row to the top, delete one, "done"
        AppHost.runFor(800); // a tap within 0.8 s of the add tap is taken as a double tap
        edit.performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        EditScreen editor = Robolectric.buildActivity(EditScreen.class, request.intent).setup().get();
        DragListView rows = (DragListView) editor.findViewById(R.id.dlistView);
        expectRows(rows, R.id.tv_item_fundCode, "580201", "570101", "500401", "540101");
        // Positions count the edit list's header as 0, so 4 is the last fund row and 1 the first;
        // the drag moves 540101 to the top.
        drag(rows, 4, 1);
        expectRows(rows, R.id.tv_item_fundCode, "540101", "580201", "570101", "500401");
        rowOf(rows, R.id.tv_item_fundCode, "570101").findViewById(R.id.iv_item_delete).performClick();
        expectRows(rows, R.id.tv_item_fundCode, "540101", "580201", "500401");
        editor.findViewById(R.id.tv_myatten_over).performClick();
        // The edit screen's data is never recorded, so null goes back to the main screen.
        shadowOf(main).receiveResult(request.intent, editor.code, null);
        // The main list now follows the order the edit screen saved.
        expectRows(list, R.id.tv_item_number_time, "540101", "580201", "500401");

        // buy on a row asks for a login first
        rowOf(list, R.id.tv_item_number_time, "580201").findViewById(R.id.btn_item_buy).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("580201", buy.getStringExtra("fund_code"));
        // The buy intent carries the row's fund code and an intent_flag of 12.
        assertEquals(12, buy.getIntExtra("intent_flag", 0));

        // unfollow on the detail screen, then with the stars until nothing is left
        View top = rowOf(list, R.id.tv_item_number_time, "540101");
        // The click position is the row's adapter position, taken from its view, so the tap lands
        // on 540101 wherever it sits.
        list.performItemClick(top, list.getPositionForView(top), 0);
        request = shadowOf(main).getNextStartedActivityForResult();
        DetailScreen detail = Robolectric.buildActivity(DetailScreen.class, request.intent).setup().get();
        // The detail screen's star unfollows the fund, and the back press returns that change to
        // the main screen.
        detail.findViewById(R.id.funddetail_attentionImg).performClick();
        detail.onBackPressed();
        shadowOf(main).receiveResult(request.intent, detail.code, detail.data);
        expectRows(list, R.id.tv_item_number_time, "580201", "500401");
        // getChildAt(0) is the top row each time, so these two taps unfollow the remaining funds
        // one by one.
        list.getChildAt(0).findViewById(R.id.imv_item_attention).performClick();
        expectRows(list, R.id.tv_item_number_time, "500401");
        list.getChildAt(0).findViewById(R.id.imv_item_attention).performClick();
        AppHost.waitFor(() -> hint.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, edit.getVisibility());
        // As at the start, the hint comes back over a list that is not empty.
        assertTrue(list.getCount() > 0);

        // the guide was for the first run only
        AppHost.closeMain();
        // Relaunching after closeMain acts out a later run of the app.
        main = AppHost.launch();
        main.findViewById(R.id.main_myAttonRdo).performClick();
        assertFalse(started(main, GuideMaskActivity.class));
    }

    /** Whether the app has started a screen of that class since the last look. */
    static boolean started(Activity any, Class<? extends Activity> cls) throws Exception {
        // Lets pending work run first so any start the tap caused is already recorded.
        AppHost.runFor(100);
        boolean seen = false;
        // Drains every recorded start, so the next call sees only starts made after this one; an
        // intent without a component cannot match and is skipped.
        for (Intent i = shadowOf(any).getNextStartedActivity(); i != null; i = shadowOf(any).getNextStartedActivity()) {
            seen |= i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
        }
        return seen;
    }

    /** The fund codes the list shows, top to bottom, read from the view codeId of each row. */
    static List<String> shown(ListView list, int codeId) {
        // Only views that are shown count; a row's code view that is hidden is left out.
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View code = list.getChildAt(i).findViewById(codeId);
            if (code != null && code.isShown()) {
                // The trimmed text is cut to its first six characters, e.g. "510101  2026-12-11
                // 股票型" gives "510101"; a shorter text would throw.
                codes.add(((TextView) code).getText().toString().trim().substring(0, 6));
            }
        }
        return codes;
    }

    /**
     * Waits up to five seconds for the rows to match; if waitFor gives up with an AssertionError,
     * assertEquals runs once more so the failure shows wanted against shown.
     */
    static void expectRows(ListView list, int codeId, String... codes) throws Exception {
        List<String> want = Arrays.asList(codes);
        try {
            AppHost.waitFor(() -> shown(list, codeId).equals(want), 5000);
        } catch (AssertionError timedOut) {
            assertEquals(want, shown(list, codeId));
        }
    }

    /** A finger on row from's handle, moved onto row to's middle and lifted. */
    static void drag(DragListView rows, int from, int to) {
        // getChildAt counts laid-out children only, so the adapter position minus the first
        // visible one gives the child index, e.g. position 4 with the top at 0 is child 4.
        View handle = rows.getChildAt(from - rows.getFirstVisiblePosition()).findViewById(R.id.iv_item_drag);
        View target = rows.getChildAt(to - rows.getFirstVisiblePosition());
        int[] list = new int[2];
        int[] at = new int[2];
        rows.getLocationOnScreen(list);
        handle.getLocationOnScreen(at);
        // The list receives the touch in its own coordinates, so the handle's centre is taken from
        // the screen locations of both views.
        float x = at[0] - list[0] + handle.getWidth() / 2f;
        float y = at[1] - list[1] + handle.getHeight() / 2f;
        // getTop is already relative to the list, so the target's middle needs no screen offset.
        float toY = target.getTop() + target.getHeight() / 2f;
        // Down, move and up are stamped 50 ms apart from the current uptime, so they read as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Returns the whole row rather than the text view, so callers can find the row's buttons; null
     * means no laid-out row starts with the code.
     */
    static View rowOf(ListView list, int codeId, String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(codeId);
            if (v != null && ((TextView) v).getText().toString().startsWith(code)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
