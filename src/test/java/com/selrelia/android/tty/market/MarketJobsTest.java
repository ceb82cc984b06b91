/*
 * Tests the market side of the app from the main screen against FundServer. It covers the home
 * recommendations, the index tickers and their 15-second poll, row actions, pull to refresh, and
 * what home keeps for an offline start along with the downloaded ad. It also covers rankings by
 * type with sorting and filtering, companies by initial with the letter bar, search, the fund
 * detail with its chart, fees, landscape view, dividends and asset mix, and NAV history paging.
 * Shared helpers collect visible text by regex, open started intents as activities, move the main
 * looper's clock forward and send touch sequences. home() relaunches the main screen and waits for
 * the funds; fundTab, detail and history build on it.
 */
package com.selrelia.android.tty.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.*;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.*;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.service.AdDownloadService;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.view.*;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

import ttyserver.FundServer;

/** From the main screen: home, rankings, companies, search, fund detail, NAV history. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    /**
     * A signed number with two decimals, e.g. "-0.45" or "3050.12".
     */
    private static final String NUM = "-?\\d+\\.\\d\\d";

    @After
    public void leave() throws Exception {
        AppHost.closeMain();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Walks the tree depth first, parent before children, so the result follows the view order; a
     * view that is not VISIBLE hides its whole subtree, and the regex must match the whole text.
     */
    static List<String> texts(View v, String regex) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().toString().matches(regex)) {
                out.add(((TextView) v).getText().toString());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i), regex));
            }
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view so ids anywhere in the window are found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns the resource id the shadow records for the image's drawable, so the test can compare
     * it with R.drawable ids.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean followed(String code) {
        // Opens and closes its own DbDao each call, so it reads the flag as the screens have just
        // written it.
        DbDao dao = new DbDao(app(), "chinapnrfund.db", 3);
        boolean on = dao.isAttention(code);
        dao.close();
        return on;
    }

    /** The screen last started from an activity or (null) the app's context. */
    private static Intent next(Activity from) {
        // A null activity reads starts made through the application context, such as the login and
        // subscribe screens; assertNotNull fails at once when nothing was started.
        Intent i = from == null ? shadowOf(app()).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger at x 0: down at the first y, moved through the others, up at the last. */
    private static void drag(View v, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            // Event i is stamped i ms at x 0; with a single y only a down is sent and the finger
            // stays, as touched() and the first letter-bar touch rely on.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 0, ys[i], 0));
        }
    }

    /** The main screen once the server's six recommended funds are in (row 0: the refresh header). */
    private static MainActivity home() throws Exception {
        // Any main screen left open is closed first; 7 is the six recommended funds plus the
        // refresh header.
        AppHost.closeMain();
        MainActivity main = AppHost.launch();
        AppHost.waitFor(() -> ((ListView) main.findViewById(R.id.rlv_home_list)).getCount() == 7, 10000);
        return main;
    }

    /** The home screen's index polls waiting on the main thread. */
    private static int polls() {
        // Walks the main queue's message list through its private fields by reflection and counts
        // the messages whose callback is HomeFragment's requestThread.
        Object poll = ReflectionHelpers.getField(com.selrelia.android.tty.fragment.HomeFragment.getInstance(), "requestThread");
        int n = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            n += m.getCallback() == poll ? 1 : 0;
        }
        return n;
    }

    private static String row(ListView list, int fund, int id) {
        // fund + 1 skips the refresh header; the row is built fresh from the adapter, so it need
        // not be on screen.
        return text(list.getAdapter().getView(fund + 1, null, list), id);
    }

    @Test
    public void homeFundsTickersAndRowActions() throws Exception {
        AppHost.server();
        // Logged out, so the first subscribe tap has to go to the login screen.
        HelperUtils.getInstance().setIs_login_ok(false);
        MainActivity main = home();
        ListView list = (ListView) main.findViewById(R.id.rlv_home_list);
        // A row's text is code, date and type, separated by two spaces.
        assertEquals("510101  2026-12-11  股票型", row(list, 0, R.id.tv_commend_value));
        assertEquals("七日年化 万份收益", row(list, 2, R.id.tv_commend_sixtip) + " " + row(list, 2, R.id.tv_commend_thrtip));
        assertTrue(row(list, 2, R.id.tv_commend_thr).matches("\\d+\\.\\d{4}")); // a money fund's income
        // the tickers: value, change, arrow; asked again 15 s on
        AutoTextView sh = (AutoTextView) main.findViewById(R.id.atv_home_sh);
        AutoTextView sz = (AutoTextView) main.findViewById(R.id.atv_home_sz);
        // Each ticker reads value, two spaces, change with %, e.g. "3050.12  -0.45%"; the pattern
        // requires both tickers in a row.
        AppHost.waitFor(() -> (sh.getText() + sz.getText()).matches("(" + NUM + "  " + NUM + "%){2}"), 10000);
        String first = sh.getText() + sz.getText();
        // Exactly one poll is pending, so the index is not being asked for by two loops.
        assertEquals(1, polls()); // one loop
        // Moving 15 s on lets the next poll run; the wait then requires the tickers to change.
        idle(15000);
        AppHost.waitFor(() -> !first.equals(sh.getText() + sz.getText()), 10000);
        // The Shanghai arrow is green when its text holds a minus sign and orange otherwise.
        assertEquals(sh.getText().contains("-") ? R.drawable.arrow_home_green : R.drawable.arrow_home_org,
                image(main.getWindow().getDecorView(), R.id.iv_home_arrowsh));
        // star, row, subscribe (login first) on the first fund's row, once laid out again after the poll's
        // reply: the list may then start at that row, the refresh header (0 high) above it no child
        AppHost.waitFor(() -> {
            idle(20);
            // Child index is adapter position 1 minus the first visible position, e.g. child 0
            // when the list starts at the first fund.
            return !list.isLayoutRequested() && list.getChildAt(1 - list.getFirstVisiblePosition()) != null;
        }, 5000);
        View shown = list.getChildAt(1 - list.getFirstVisiblePosition());
        click(shown, R.id.iv_commend_star);
        assertTrue(followed("510101"));
        list.performItemClick(shown, 1, 1);
        assertEquals("510101", next(main).getStringExtra("fund_code"));
        click(shown, R.id.btn_commend_subscribe);
        // The subscribe intent is started from the application context with an intent_flag of 12.
        assertEquals(12, next(null).getIntExtra("intent_flag", 0));
        HelperUtils.getInstance().setIs_login_ok(true);
        // Logged in for this one tap and reset straight after, so the rest of the test stays
        // logged out.
        click(shown, R.id.btn_commend_subscribe);
        HelperUtils.getInstance().setIs_login_ok(false);
        assertEquals(SubscribeActivity.class.getName(), next(null).getComponent().getClassName());
        // pull to refresh: the header stays until the funds are back
        drag(list, 10, 100, 200, 400, 400); // the first move brings the header in, should the list start below it
        View header = list.findViewById(R.id.refresh_explain);
        // Right after the release the header shows its loading text; it goes back to the pull
        // prompt once the funds arrive.
        assertEquals("正在加载…", text(header, R.id.refresh_explain));
        AppHost.waitFor(() -> text(header, R.id.refresh_explain).equals("下拉刷新…"), 10000);
    }

    @Test
    public void homeKeepsFundsIndexDirectionsAndAdForTheNextStart() throws Exception {
        FundServer server = AppHost.server();
        home();
        Intent service; // the ad service the home screen started, run as the system would
        do {
            service = shadowOf(app()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(AdDownloadService.class.getName()));
        // Created and given one start command with flags 0 and start id 1, as the system would
        // start it.
        Robolectric.buildService(AdDownloadService.class, service).create().startCommand(0, 1);
        SharedPreferences ad = app().getSharedPreferences("adv_data", 0);
        // The ad image is kept as base64 in the adv_data preferences, and its click URL beside it.
        AppHost.waitFor(() -> ad.getString("img_base64", null) != null, 10000);
        String clickUrl = ad.getString("click_url", "");
        assertTrue(clickUrl.startsWith(NetworkManager.SERVER + "/adv/page"));
        // again, offline, with the index kept as Shanghai up, Shenzhen flat
        AppHost.closeMain();
        // With the server down, the launch below can only show what was kept.
        server.stop();
        // Sets the kept directions that the arrows below must show: Shanghai up, Shenzhen flat.
        app().getSharedPreferences("home_data", 0).edit().putInt("sh_rise", 0).putInt("sz_rise", 2).commit();
        MainActivity main = AppHost.launch();
        View home = main.getWindow().getDecorView();
        ListView kept = (ListView) main.findViewById(R.id.rlv_home_list);
        assertEquals(6, kept.getCount()); // five are kept
        assertEquals("510101  2026-12-11  股票型", row(kept, 0, R.id.tv_commend_value));
        assertEquals(R.drawable.arrow_home_org, image(home, R.id.iv_home_arrowsh));
        assertEquals(R.drawable.pingheng, image(home, R.id.iv_home_arrowsz));
        // the ad shows while it runs; a tap opens its page
        assertNotEquals(R.drawable.bg_home_ad, image(home, R.id.iv_home_ad));
        click(main, R.id.iv_home_ad);
        WebviewActivity web = open(WebviewActivity.class, next(main));
        // The web screen opened from the ad tap loads exactly the kept click URL.
        assertEquals(clickUrl, shadowOf((WebView) web.findViewById(R.id.wv_webview_web)).getLastLoadedUrl());
    }

    private static MainActivity fundTab() throws Exception {
        AppHost.server();
        MainActivity main = home();
        // Switches to the fund tab and lets the pager settle before callers look into it.
        click(main, R.id.main_fundValueRdo);
        idle(100);
        return main;
    }

    private static View page(FundNetValueActivity a) {
        idle(100);
        // Returns the view of the first added fragment whose user-visible hint is set, the pager's
        // current page; null when none is found.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        return null;
    }

    private static void assertOrdered(View page, String regex, boolean ascending) {
        List<Float> shown = new ArrayList<Float>();
        for (String s : texts(page, regex)) {
            shown.add(Float.valueOf(s.replace("%", "")));
        }
        List<Float> sorted = new ArrayList<Float>(shown);
        // A null comparator sorts in natural order, so ascending compares with the smallest first.
        Collections.sort(sorted, ascending ? null : Collections.reverseOrder());
        // At least two numbers are required, since a single value is trivially in order.
        assertTrue(shown.size() > 1);
        assertEquals(sorted, shown);
    }

    @Test
    public void rankingsByTypeSortEitherWayAndFilter() throws Exception {
        MainActivity main = fundTab();
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.vp_fund_page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) { // the types (the companies are the other page)
                ((ListView) pager.getChildAt(i)).performItemClick(null, 1, 1); // 股票型
            }
        }
        // The type tap starts the rankings screen, built here from that intent.
        FundNetValueActivity rank = open(FundNetValueActivity.class, next(main));
        // the stock funds on sale, by value date, by today's change, then by either column
        View stocks = page(rank);
        // Only one date is shown: every stock fund on the page has the same value date.
        assertEquals(Arrays.asList("2026-12-04"), texts(stocks, "\\d{4}-\\d\\d-\\d\\d"));
        // A TreeSet removes duplicates and sorts, so the check ignores the order rows appear in.
        assertEquals("[510101, 520201, 530301]", new TreeSet<String>(texts(stocks, "\\d{6}")).toString());
        // By default the page is ordered by today's change, largest first.
        assertOrdered(stocks, NUM + "%", false);
        click(rank, R.id.ly_fund_rise2);
        // A tap on the second column's header turns its order around to ascending.
        assertOrdered(page(rank), NUM + "%", true);
        click(rank, R.id.ly_fund_rise1);
        // The first column sorts by NAV, which has four decimals, largest first.
        assertOrdered(page(rank), "\\d+\\.\\d{4}", false);
        click(rank, R.id.iv_fund_filter); // the filter popup: over the year
        // The filter's by-year option changes the sort label and orders by the year's change.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_filter_byyear).performClick();
        assertEquals("年涨幅", text(rank, R.id.tv_fund_sorttip));
        assertOrdered(page(rank), NUM + "%", false);
        // the money tab: income per 10,000 and 7-day yield, no filter; a fund opens its detail
        for (View tab : rank.findViewById(R.id.tb_fund_strip).getTouchables()) {
            if (texts(tab, "货币").size() > 0) {
                tab.performClick();
            }
        }
        assertEquals("万份收益 七日年化", text(rank, R.id.tv_fund_tip) + " " + text(rank, R.id.tv_fund_sorttip));
        click(rank, R.id.iv_fund_filter);
        // The filter refuses money funds and says so in a toast.
        assertEquals("货币基金不能筛选", ShadowToast.getTextOfLatestToast());
        FloatListview funds = (FloatListview) page(rank).findViewById(R.id.flv_fund_complist);
        // The regex picks out the three money fund codes on the page.
        assertEquals(3, texts(funds, "5[789]0[123]01").size());
        funds.performItemClick(null, 1, 1);
        assertTrue(next(rank).getStringExtra("fund_code").matches("5[789]0[123]01"));
    }

    private static int topGroup(FloatListview list) {
        // Turns the first visible flat position into a packed position and reads its group.
        return FloatListview.getPackedPositionGroup(list.getExpandableListPosition(list.getFirstVisiblePosition()));
    }

    @Test
    public void companiesByInitialJumpFromTheBarAndOpenTheirFunds() throws Exception {
        MainActivity main = fundTab();
        click(main, R.id.rb_fund_firm);
        idle(100);
        FloatListview companies = (FloatListview) main.findViewById(R.id.flv_fund_complist);
        ExpandableListAdapter groups = companies.getExpandableListAdapter();
        String letters = "";
        for (int g = 0; g < groups.getGroupCount(); g++) {
            letters += groups.getGroup(g);
        }
        // The ten groups are initials; child 0 of group 5, under J, is the company opened later.
        assertEquals("ABDFHJPRXZ 金桥基金", letters + " " + groups.getChild(5, 0));
        // the bar: J jumps to the J group; C (no company) leaves the list there
        View bar = main.findViewById(R.id.ab_fund_bar);
        View tip = main.findViewById(R.id.tv_fund_tip);
        // The bar's height is taken as 26 letter slots; 9.5 / 26 touches the middle of slot 9, J,
        // e.g. height 520 gives y 190.
        drag(bar, bar.getHeight() * 9.5f / 26);
        idle(100);
        // The tip shows J and the list's top group is 5, the J group.
        assertEquals("J 5", text(tip, R.id.tv_fund_tip) + " " + topGroup(companies));
        // Slot 2 is C, which has no company, so the list stays at group 5; the finger is then
        // lifted at 0 and the tip hides.
        drag(bar, bar.getHeight() * 2.5f / 26, 0);
        idle(100);
        assertEquals(5, topGroup(companies));
        assertEquals(View.INVISIBLE, tip.getVisibility());
        // a company: its funds, a tab for each type it sells
        companies.performItemClick(null, companies.getFlatListPosition(FloatListview.getPackedPositionForChild(5, 0)), 0);
        FundNetValueActivity company = open(FundNetValueActivity.class, next(main));
        assertEquals("金桥基金", text(company, R.id.tv_fund_title));
        // The company screen has one tab for each type it sells, here money and QDII.
        assertEquals(Arrays.asList("货币", "QDII"), texts(company.findViewById(R.id.tb_fund_strip), ".+"));
        assertEquals("七日年化", text(company, R.id.tv_fund_sorttip));
        assertEquals(Arrays.asList("570101"), texts(page(company), "\\d{6}"));
    }

    @Test
    public void searchByNameOrCodeFollowBuyAndOpen() throws Exception {
        AppHost.server();
        HelperUtils.getInstance().setIs_login_ok(false);
        MainActivity main = home();
        click(main, R.id.iv_home_search);
        SearchActivity search = open(SearchActivity.class, next(main));
        EditText input = (EditText) search.findViewById(R.id.edt_search_input);
        ListView results = (ListView) search.findViewById(R.id.lv_search_list);
        // The name search finds the QDII funds on sale only, so 500602 is not among them.
        input.setText("QDII"); // by name: those on sale (not 500602)
        idle(100);
        assertEquals(Arrays.asList("新元全球精选QDII", "530601", "金桥亚洲机会QDII", "570603"), texts(results, ".*QDII|\\d{6}"));
        input.setText("9999");
        // A code that matches nothing shows the no-data view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_nodata).getVisibility());
        input.setText("5401"); // by code
        idle(100);
        assertEquals(Arrays.asList("540101"), texts(results, "\\d{6}"));
        View row = results.getChildAt(0);
        click(row, R.id.iv_search_star);
        assertTrue(followed("540101"));
        click(row, R.id.iv_search_star);
        assertFalse(followed("540101"));
        click(row, R.id.btn_search_subscribe);
        assertEquals(LoginActivity.class.getName(), next(search).getComponent().getClassName());
        results.performItemClick(row, 0, 0);
        // Opening a result asks the detail screen for a result, with the fund code in the intent.
        assertEquals("540101", shadowOf(search).getNextStartedActivityForResult().intent.getStringExtra("fund_code"));
        click(search, R.id.tv_search_cancel); // tells the screen below a follow changed
        // Cancel finishes the screen and leaves SearchActivity.ifAttenChange set, since the follow
        // was changed above.
        assertTrue(search.isFinishing() && SearchActivity.ifAttenChange);
    }

    /** The detail of the home screen's fund-th recommendation, once its NAV chart is drawn. */
    private static ActivityController<FundDetailActivity> detail(int fund) throws Exception {
        AppHost.server();
        MainActivity main = home();
        ((ListView) main.findViewById(R.id.rlv_home_list)).performItemClick(null, fund + 1, 0);
        ActivityController<FundDetailActivity> c = Robolectric.buildActivity(FundDetailActivity.class, next(main)).setup();
        // The chart's date readout is filled once the NAV data has been drawn.
        AppHost.waitFor(() -> text(c.get(), R.id.funddetial_kdate).length() > 0, 10000);
        return c;
    }

    private static int touched(FundDetailActivity d, int chart, int date) {
        // A single down at x 0 holds the finger at the chart's left edge, so the readout shows the
        // oldest day of the range as yyyyMMdd.
        drag(d.findViewById(chart), 10);
        return Integer.parseInt(text(d, date));
    }

    private static void turn(ActivityController<FundDetailActivity> c, int orientation) {
        // Copies the current configuration and changes only the orientation before passing it to
        // the controller.
        Configuration config = new Configuration(c.get().getResources().getConfiguration());
        config.orientation = orientation;
        c.configurationChange(config);
        idle(100);
    }

    @Test
    public void detailFactsChartFeesLandscapeDividendsAssetsAndFollow() throws Exception {
        // Recommendation 1 is the bond fund 540101, which the follow checks below use.
        ActivityController<FundDetailActivity> c = detail(1);
        FundDetailActivity d = c.get();
        assertEquals("北辰稳健债券A 北辰稳健收益债券型证券投资基金A类 债券型 开放", text(d, R.id.funddetail_baseinfoarea_fundname) + " "
                + text(d, R.id.file_fdname_tv) + " " + text(d, R.id.file_type_tv) + " " + text(d, R.id.file_purchase_tv));
        // the chart's readout: the newest unit NAV, then the day touched, in each range and series
        assertEquals("20261211 单位净值:", text(d, R.id.funddetial_kdate) + " " + text(d, R.id.funddetial_kvaluetitle));
        String nav = text(d, R.id.funddetail_baseinfoarea_networthValue);
        assertEquals(nav, text(d, R.id.funddetial_kvalue));
        int month = touched(d, R.id.fundinfo_slipareachart, R.id.funddetial_kdate);
        // From the newest date, 20261211, the default range's left edge falls in the week after
        // 20261112.
        assertTrue(month >= 20261112 && month < 20261120);
        click(d, R.id.funddetail_daterangeRadio3);
        int year = touched(d, R.id.fundinfo_slipareachart, R.id.funddetial_kdate);
        // After choosing the third range, the left edge falls about a year back.
        assertTrue(year >= 20251212 && year < 20251220);
        click(d, R.id.funddetail__networthtab2);
        assertEquals("累计净值:", text(d, R.id.funddetial_kvaluetitle));
        String accumulated = text(d, R.id.funddetial_kvalue);
        // The accumulated NAV differs from the unit NAV shown above.
        assertNotEquals(nav, accumulated);
        // fees: the rate, struck through, and the discounted one; the lowest below
        List<String> fees = Arrays.asList("≤100.00万元", "0.80%", "0.40%", "＞100.00万元，≤500.00万元", "0.50%", "0.25%",
                "＞500.00万元", "1000元/笔", "500元/笔");
        assertEquals(fees, texts(d.findViewById(R.id.rate_list), ".+"));
        assertEquals("0.80% 0.40%", text(d, R.id.funddetail_bottom_rate_org) + " " + text(d, R.id.funddetail_bottom_rate_dis));
        // sideways: the chart alone, same series and range; upright: the whole page again
        turn(c, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals("累计净值 " + accumulated, text(d, R.id.funddetailland_kStype) + " " + text(d, R.id.funddetialland_kvalue));
        // In landscape the chart keeps the same series and range, so the same touch gives the same
        // day.
        assertEquals(year, touched(d, R.id.fundinfoland_slipareachart, R.id.funddetialland_kdateTextview));
        click(d, R.id.fundDetailland_toPortait);
        // The portrait button only requests portrait; the controller is turned back by turn()
        // below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
        turn(c, Configuration.ORIENTATION_PORTRAIT);
        // After turning back, the fee rows are shown as before.
        assertEquals(fees, texts(d.findViewById(R.id.rate_list), ".+"));
        // dividends, newest first; the asset mix with its doughnut
        click(d, R.id.funddetail_bottomtabradiobt2);
        View bonus = d.findViewById(R.id.bonus_list);
        AppHost.waitFor(() -> bonus.getVisibility() == View.VISIBLE, 10000);
        idle(100);
        List<String> dates = texts(bonus, "\\d{4}-\\d\\d-\\d\\d");
        // Six dates are listed; ISO dates compare as text, so a larger first date means newest
        // first.
        assertTrue(dates.size() == 6 && dates.get(0).compareTo(dates.get(2)) > 0);
        click(d, R.id.funddetail_bottomtabradiobt3);
        ViewGroup chart = (ViewGroup) d.findViewById(R.id.chart);
        AppHost.waitFor(() -> chart.getChildCount() == 1, 10000);
        idle(100);
        // The doughnut is drawn onto a 300 by 300 bitmap so its drawing code runs.
        chart.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(chart.getChildAt(0) instanceof GraphicalView);
        // \D+ keeps only texts without digits, the asset class names.
        assertEquals(Arrays.asList("债券", "现金", "其他"), texts(d.findViewById(R.id.position_list), "\\D+"));
        click(d, R.id.funddetail_attentionImg);
        assertTrue(followed("540101"));
        click(d, R.id.funddetail_attentionImg);
        assertFalse(followed("540101"));
        // buying is open for a fund on sale (priority 95), also after turning, and shut for one that is not
        assertTrue(d.findViewById(R.id.funddetail_purchase_bt).isEnabled());
        FundDetailActivity shut = Robolectric.buildActivity(FundDetailActivity.class,
                new Intent(d, FundDetailActivity.class).putExtra("fund_code", "560301")).setup().get();
        AppHost.waitFor(() -> text(shut, R.id.file_purchase_tv).length() > 0, 10000);
        // Once the fund's facts are in, its purchase button stays disabled.
        assertFalse(shut.findViewById(R.id.funddetail_purchase_bt).isEnabled());
    }

    /** The NAV history the detail opens, once it shows its rows (and a header and footer). */
    private static PullToRefreshListView history(FundDetailActivity d, int rows) throws Exception {
        click(d, R.id.funddetial_valuerec);
        PullToRefreshListView list = (PullToRefreshListView) open(NetValueRecorderActivity.class, next(d))
                .findViewById(R.id.pull_refresh_list);
        // The list holds a header and a footer besides the rows, hence rows + 2.
        AppHost.waitFor(() -> list.getRefreshableView().getCount() == rows + 2, 10000);
        idle(100);
        return list;
    }

    @Test
    public void navHistoryPagesOnPullUpAndMoneyFundsShowTheirIncome() throws Exception {
        PullToRefreshListView list = history(detail(1).get(), 20);
        assertEquals("历史净值", text(list.getRootView(), R.id.netvalrec_title));
        assertEquals("2026-12-11", texts(list, "\\d{4}-\\d\\d-\\d\\d").get(0));
        ListView rows = list.getRefreshableView(); // pulled up at the end: the next page
        // Selecting count - 2, the last data row before the footer, brings the end of the list
        // into view.
        rows.setSelection(rows.getCount() - 2);
        idle(100);
        // The finger moves down a little and then far up, pulling up at the end to ask for the
        // next page.
        drag(list, 300, 250, 240, -300, -300);
        // 42 is the 20 rows of each of two pages plus the header and footer.
        AppHost.waitFor(() -> rows.getCount() == 42, 10000);
        PullToRefreshListView money = history(detail(2).get(), 20);
        assertEquals("历史收益", text(money.getRootView(), R.id.netvalrec_title));
        // The money fund's history hides the other bar and titles itself by income.
        assertEquals(View.GONE, money.getRootView().findViewById(R.id.netval_bar_other).getVisibility());
        List<String> incomes = texts(money, "\\d+\\.\\d{4}");
        // Each income with four decimals is matched by one yield shown as a percentage.
        assertTrue(incomes.size() > 0 && incomes.size() == texts(money, "\\d+\\.\\d\\d%").size());
    }
}
