/*
 * Robolectric tests of the rules behind the market screens: fund queries over the local database,
 * how ranking rows format and colour values, the asset doughnut with nothing held, and how fee
 * tiers show their discounts. The app() and texts helpers come from MarketJobsTest. Each database
 * test opens its own DbDao on chinapnrfund.db at version 3, fills the key table before the value
 * table from the bundled CSV assets, and closes the DbDao at the end.
 */
package com.selrelia.android.tty.market;

import static com.selrelia.android.tty.market.MarketJobsTest.*;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.adapter.*;
import com.selrelia.android.tty.db.*;
import com.selrelia.android.tty.io.LoadAssetsFundInfo;
import com.selrelia.android.tty.view.DoughnutChartView;

import org.achartengine.model.MultipleCategorySeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** The rules under the market screens: local fund queries, row formats, fee discounts. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

    /**
     * Codes are kept in query order, so comparing two of these lists checks the order as well as
     * which funds are present.
     */
    private static List<String> codes(List<FundAllInfo> funds) {
        List<String> out = new ArrayList<String>();
        for (FundAllInfo f : funds) {
            out.add(f.getFund_code());
        }
        return out;
    }

    @Test
    public void fundQueriesKeepFundsOnSaleFilterAndSearch() throws Exception {
        DbDao dao = new DbDao(app(), "chinapnrfund.db", 3);
        dao.intsertAllKeys("fund_key_list_table", LoadAssetsFundInfo.readCsvFileFromassets(app(), "fundkey.csv", null));
        dao.intsertAllValues("fund_value_list_table", LoadAssetsFundInfo.readCsvFileFromassets(app(), "fundvalue.csv", null));
        // The first two arguments are the sort column and its direction. The two nulls leave fund
        // type and company unfiltered.
        List<String> all = codes(dao.queryAllFund("date_rose", "DESC", null, null)); // on sale, money funds apart
        assertTrue(all.size() == 14 && !all.contains("500602") && !all.contains("570101"));
        // 570101 is missing from the unfiltered list, yet this query returns it when the type and
        // company filters name it.
        assertEquals(Arrays.asList("570101"), codes(dao.queryAllFund("week_rose", "DESC", "货币", "金桥基金")));
        // a fund on sale with no values yet comes apart, dated at the far end of the order
        dao.deleteOneLineFromTableWhere("fund_value_list_table", "fund_code", "520201");
        // Once 520201 has no value rows, only two stock funds come back from this query. The third
        // is returned by queryAllKeyFundWithoutValueFund instead.
        assertEquals(2, dao.queryAllFund("date_rose", "DESC", "股票", null).size()); // of 3
        FundAllInfo bare = dao.queryAllKeyFundWithoutValueFund("DESC", "股票", null).get(0);
        // Its date is Integer.MIN_VALUE under DESC and Integer.MAX_VALUE under ASC, so it sorts
        // last in either order.
        assertEquals("520201 " + Integer.MIN_VALUE, bare.getFund_code() + " " + bare.getDate());
        assertEquals(Integer.MAX_VALUE, dao.queryAllKeyFundWithoutValueFund("ASC", "股票", null).get(0).getDate());
        // search takes % and _ as they are
        assertEquals(0, dao.queryFundKeyInfoLikeCondition("fund_key_list_table", "%", true).size()
                + dao.queryFundKeyInfoLikeCondition("fund_key_list_table", "5_01", true).size());
        // a value import cut short by a bad row keeps the values there were; key rows with no sale state stay out
        List<String> listed = codes(dao.queryAllFund("date_rose", "DESC", null, null));
        // The row has only a code and a non-numeric field, so it is the bad row that stops the
        // value import.
        dao.intsertAllValues("fund_value_list_table", Arrays.asList(new ArrayList<String>(Arrays.asList("510101", "x"))));
        // The keys are then reloaded through the network import. The list must match the one taken
        // before both imports, in the same order.
        dao.intsertAllKeysFromNet("fund_key_list_table", LoadAssetsFundInfo.readCsvFileFromassets(app(), "fundkey.csv", null));
        assertEquals(listed, codes(dao.queryAllFund("date_rose", "DESC", null, null)));
        dao.close();
    }

    @Test
    public void anOlderDatabaseGetsTheTablesAndColumnsOfNow() throws Exception {
        // This is the path DbDao opens under the same name. Its directory is made first so the old
        // file can be created there.
        java.io.File file = app().getDatabasePath("chinapnrfund.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null); // values without half_year_rose, no other table
        old.execSQL("create table fund_value_list_table(fund_code vachar,date integer,date_rose real,one_of_ten_thousand_income real,"
                + "week_rose real,month_rose real,quater_rose real,year_rose real)");
        // Version 2 is below the 3 that DbDao is given, so opening the file takes the upgrade
        // path. The later count of 14 holds only if the upgrade adds the key table and the
        // half_year_rose column.
        old.setVersion(2);
        old.close();
        DbDao dao = new DbDao(app(), "chinapnrfund.db", 3);
        dao.intsertAllKeys("fund_key_list_table", LoadAssetsFundInfo.readCsvFileFromassets(app(), "fundkey.csv", null));
        dao.intsertAllValues("fund_value_list_table", LoadAssetsFundInfo.readCsvFileFromassets(app(), "fundvalue.csv", null));
        assertEquals(14, dao.queryAllFund("date_rose", "DESC", null, null).size());
        dao.close();
    }

    /**
     * One value serves as both net worth and ten-thousand-share income. The alias is padded with
     * spaces, and the expected rows show it as 某基金.
     */
    private static FundAllInfo fund(float value, float rise) {
        FundAllInfo f = new FundAllInfo();
        f.setFund_code("1");
        f.setFund_alias(" 某基金 ");
        f.setNet_worth(value);
        f.setOne_of_ten_thousand_income(value);
        f.setDate_rose(rise);
        return f;
    }

    @Test
    public void rankingRowsRoundValuesColourChangesAndMarkMissingOnes() throws Exception {
        TreeMap<Integer, ArrayList<FundAllInfo>> groups = new TreeMap<Integer, ArrayList<FundAllInfo>>();
        groups.put(20261204, new ArrayList<FundAllInfo>(Arrays.asList(fund(1.23456f, 1.225f), fund(2f, -0.5f), fund(3f, 0.004f))));
        // TreeMap sorts the Integer.MIN_VALUE key first, so the group with no values is group 0.
        // Float.MIN_VALUE marks a missing value, which the row shows as -.
        groups.put(Integer.MIN_VALUE, new ArrayList<FundAllInfo>(Arrays.asList(fund(Float.MIN_VALUE, Float.MIN_VALUE))));
        FundListFloatAdapter page = new FundListFloatAdapter(app(), groups, "date_rose", true);
        assertEquals("[, 2026-12-04]", "[" + ((TextView) page.getGroupView(0, true, null, null)).getText() + ", "
                + ((TextView) page.getGroupView(1, true, null, null)).getText() + "]"); // no values: no date
        // Values show with four places, so 1.23456 becomes 1.2346. Rises show with two places and
        // a percent sign, so 1.225 becomes 1.23% and 0.004 becomes 0.00%. A rise is orange, a fall
        // is green, and a zero or missing change is black.
        String[] shown = {"[某基金, 1, 1.2346, 1.23%]", "[某基金, 1, 2.0000, -0.50%]", "[某基金, 1, 3.0000, 0.00%]", "[某基金, 1, -, -]"};
        int[] colours = {app().getResources().getColor(R.color.tty_orange), app().getResources().getColor(R.color.pie_green),
                Color.BLACK, Color.BLACK};
        for (int i = 0; i < 4; i++) {
            // The first three rows are children of the dated group 1; the fourth is the only child
            // of group 0.
            TextView row = (TextView) page.getChildView(i < 3 ? 1 : 0, i % 3, false, null, null).findViewById(R.id.tv_fundlist_rise);
            // The ".+" pattern collects the non-empty visible texts of the whole row.
            assertEquals(shown[i], texts(row.getRootView(), ".+").toString());
            assertEquals(colours[i], row.getCurrentTextColor());
        }
        FundAllInfo regular = fund(4f, 0.5f); // no ten-thousand-share income: its net worth still shows
        regular.setOne_of_ten_thousand_income(Float.MIN_VALUE);
        // The adapter was built on this same map and lists, so replacing an entry changes the next
        // row it makes.
        groups.get(20261204).set(0, regular);
        assertEquals("4.0000", ((TextView) page.getChildView(1, 0, false, null, null).findViewById(R.id.tv_fundlist_netval)).getText());
    }

    @Test
    public void assetDoughnutOfNoHoldingsIsAnEmptyRing() {
        DoughnutChartView chart = new DoughnutChartView();
        // Five zero amounts give a total of zero, so a share taken as amount over total would be
        // 0/0.
        chart.getDoughnutChartView(app(), new double[5], 300);
        // The series the chart built is read from its mSeries field by reflection.
        MultipleCategorySeries series = ReflectionHelpers.getField(chart, "mSeries");
        assertEquals(0, series.getValues(0)[0], 0); // not NaN
    }

    /**
     * Arguments alternate key, value. An odd count fails on kv[i + 1].
     */
    private static HashMap<String, Object> map(String... kv) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * The ".*" pattern keeps empty texts, so a tier with no discount shows an empty third entry.
     */
    private static String rates(RateListAdapter fees, HashMap<String, Object>... discounts) {
        fees.setDisCount(Arrays.asList(discounts));
        String out = "";
        for (int i = 0; i < fees.getCount(); i++) {
            out += texts(fees.getView(i, null, null), ".*");
        }
        return out;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feeTiersTakeTheirDiscountAndTheLowestRatesShow() throws Exception {
        // 1000000 shows as 100.00万元. The first tier charges a rate of 0.015, shown as 1.50%. The
        // second has value_top 0 and no upper bound, and charges a fixed 1000 per trade.
        List<HashMap<String, Object>> tiers = Arrays.asList(map("value_bottom", "0", "value_top", "1000000", "Fee", "0.015"),
                map("value_bottom", "1000000", "value_top", "0", "Fee", "1000"));
        RateListAdapter fees = new RateListAdapter(app(), tiers); // one discount for all
        // Policy 1 applies one factor of 0.4 to every tier: 1.50% × 0.4 = 0.60%, and 1000 × 0.4 =
        // 400.
        assertEquals("[≤100.00万元, 1.50%, 0.60%][＞100.00万元, 1000元/笔, 400元/笔]",
                rates(fees, map("discount_policy", "1", "fix_discount", "0.4")));
        assertEquals("1.50% 0.60%", fees.getRateMin() + " " + fees.getRateDisMin());
        // Under policy 3 the discounts pair with the tiers in order. Value type 9 leaves the first
        // tier without a discount, and type 1 sets the second tier's fee to 300 per trade.
        fees = new RateListAdapter(app(), tiers); // one per tier: none (a type unknown to the app), a fixed fee
        assertEquals("[≤100.00万元, 1.50%, ][＞100.00万元, 1000元/笔, 300元/笔]",
                rates(fees, map("discount_policy", "3", "value_type", "9", "rate_value", "0.5"),
                        map("discount_policy", "3", "value_type", "1", "rate_value", "300")));
        // No percentage tier has a discount here, so the lowest discounted rate shows as 0.00%.
        assertEquals("0.00%", fees.getRateDisMin());
    }
}
