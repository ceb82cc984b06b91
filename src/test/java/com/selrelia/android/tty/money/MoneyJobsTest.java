/*
 * Robolectric tests that drive the app's money screens from end to end. Each test gets a logged-in
 * user from the Flow helpers, moves through the screens by typing into views, tapping them and
 * clicking list rows, and then checks two things: the text the screens show, and the balances and
 * shares the server reports. Screens that another screen starts for a result are handled by pick,
 * which sends the result back by hand. After each test the main screen is closed, so no test
 * depends on what an earlier one left open.
 */
package com.selrelia.android.tty.money;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.selrelia.android.tty.money.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.*;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/** Binding a card, buying, selling, withdrawing, records and holdings for a logged-in user, from the main screen's fourth tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    /**
     * JUnit runs this after every test, including a failed one, so the next test does not start
     * with this test's main screen still open.
     */
    @After
    public void leave() throws Exception {
        AppHost.closeMain();
    }

    /** Opens the screen that from started for a result, lets choose act on it, and hands its result back. */
    static void pick(Activity from, Class<? extends Activity> cls, Consumer<Activity> choose) throws Exception {
        Activity picker = opened(cls, from);
        choose.accept(picker);
        // This runs only after choose has let the picker set its result. Robolectric's
        // receiveResult finds the request that from made with the picker's own intent, then passes
        // the result code and data to from's onActivityResult, as the system would when the picker
        // closes.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void j13BindCardWithSmsCheckThenTradeWithItsPassword() throws Exception {
        // With false, the account has no card yet: the tab names the user with the 未绑卡 marker, so
        // this flow starts at binding.
        login(false);
        await(() -> tab().contains("张三（未绑卡）"));
        // On an account with no card, this action first shows a confirm dialog and then leads to
        // the bind screen. After binding, the same action opens EncashActivity directly.
        action(1);
        dialog(BUTTON_POSITIVE);
        BindBankCardActivity bind = opened(BindBankCardActivity.class, main);
        type(bind, R.id.bind_bankcard_num, "6222020000005678");
        type(bind, R.id.bind_bankcard_telnum, "13900000002");
        tap(bind, R.id.bind_bankcard_bankselect_linear);
        pick(bind, BindBankSelectActivity.class,
                a -> ((ListView) a.findViewById(R.id.bind_banklist_lv)).performItemClick(null, 4, 4));
        tap(bind, R.id.bind_bankcard_address_linear);
        pick(bind, RegisterAddressActivity.class, a -> {
            ExpandableListView el = (ExpandableListView) a.findViewById(R.id.register_bankaddress_addresslist);
            // getGroupView builds the view for group 0, which is passed in as the clicked view.
            // The expected area text is "北京  北京", with two spaces.
            el.performItemClick(el.getExpandableListAdapter().getGroupView(0, false, null, el), 0, 0);
        });
        assertTrue(texts(bind), texts(bind).contains("中国建设银行") && texts(bind).contains("北京  北京"));
        tap(bind, R.id.bind_bankcard_nextbt);
        BindBankTellCheckActivity sms = opened(BindBankTellCheckActivity.class, bind); // not the account's phone
        tap(sms, R.id.banktellcheck_sendcode);
        // The wait ends only once the server holds a code for the card's phone. The next line
        // types that same code, so if no code was sent the check step fails.
        await(() -> server.lastSmsCode("13900000002") != null);
        type(sms, R.id.banktellcheck_code_edittext, server.lastSmsCode("13900000002"));
        tap(sms, R.id.banktellcheck_nextbt);
        BindSetTradePswdActivity pwd = opened(BindSetTradePswdActivity.class, sms);
        tap(pwd, R.id.bind_tradepswd_password_show); // shown in plain, still a text field
        // Masking with TYPE_MASK_CLASS drops the variation bits, such as the password variation.
        // Only the class is compared, so the test passes whether the text is shown in plain or
        // hidden.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, android.text.InputType.TYPE_MASK_CLASS
                & ((EditText) pwd.findViewById(R.id.bind_tradepswd_password_edittext)).getInputType());
        type(pwd, R.id.bind_tradepswd_password_edittext, "135790");
        type(pwd, R.id.bind_tradepswd_ensurepassword_edittext, "135790");
        tap(pwd, R.id.bind_tradepswd_submit);
        BindSuccessActivity ok = opened(BindSuccessActivity.class, pwd);
        tap(ok, R.id.bind_success_back);
        // One tap on the success page's back button must close every screen of the bind flow, not
        // only the success page.
        assertTrue(bind.isFinishing() && sms.isFinishing() && pwd.isFinishing() && ok.isFinishing());

        toMain(null);
        // The name line now ends without the 未绑卡 marker, which shows the main screen has reloaded
        // the account with its new card.
        await(() -> tab().contains("张三\n"));
        action(1);
        EncashActivity encash = opened(EncashActivity.class, main);
        // The tail 5678 comes from the card number typed at the start of binding.
        await(() -> texts(encash).contains("中国建设银行(尾号5678)"));
        // the trade password set at binding is the one trades are signed with
        opened(SuccessActivity.class, buy("570101", "100.00", "135790"));
        // The number of shares must equal the amount paid. Any purchase fee, or a net value other
        // than 1 for this fund, would break this equality.
        assertEquals("100.00", server.shares(user(), "570101"));
    }

    @Test
    public void j14AccountTabShowsHoldingsRefreshesOpensActionsAndLogsOut() throws Exception {
        login(true);
        // next consumes the screen that the purchase started, so the checks below start from the
        // main screen.
        next(buy("510101", "12000.00", TRADE_PWD));
        String shares = server.shares(user(), "510101");
        tap(main, R.id.mytty_refresh);
        await(() -> tab().contains("安和成长股票"));
        // After buying for 12000.00, the regex only requires a total of five digits starting with
        // 1, such as 12,000.00, so a small fee or price move still passes. The cash figure must be
        // exactly 0.00.
        assertTrue(tab(), tab().matches("(?s).*总资产（元）\\s+1\\d,\\d{3}\\.\\d\\d\\s+现金余额（元）\\s+0\\.00.*"));
        ListView holds = (ListView) main.findViewById(R.id.mytty_lv);
        assertTrue(AppHost.visibleTexts(row(holds, 0)).contains(shares + "份"));
        row(holds, 0).findViewById(R.id.btn_item_buy).performClick();
        opened(SubscribeActivity.class, main);
        row(holds, 0).findViewById(R.id.btn_item_sale).performClick();
        // The redeem screen must receive the full holding in its avlShare extra, in the same form
        // the server reports it.
        assertEquals(shares, opened(RedeemActivity.class, main).getIntent().getStringExtra("avlShare"));
        Class<?>[] actions = {SearchActivity.class, EncashActivity.class, AccountRecordActivity.class, FundTradeActivity.class};
        // Actions 0 to 3 must start the four screens in the order of the array.
        for (int i = 0; i < 4; i++) {
            action(i);
            assertEquals(actions[i].getName(), next(main).getComponent().getClassName());
        }
        tap(main, R.id.mytty_exit);
        dialog(BUTTON_POSITIVE);
        assertFalse(HelperUtils.getInstance().isIs_login_ok());
        // After logout the name is empty, so the expected text begins with a space, followed by
        // both amounts reset to 0.00.
        assertEquals(" 0.00 0.00", text(main, R.id.mytty_uname) + " " + text(main, R.id.mytty_assests_tv)
                + " " + text(main, R.id.mytty_balance_tv));
        // Logging out returns to the home tab. Choosing the account tab again must then ask for a
        // login.
        assertTrue(((RadioButton) main.findViewById(R.id.main_pageRdo)).isChecked());
        tap(main, R.id.main_myTtyRdo);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void j15BuyFromSearchPaysWithBalanceAndCard() throws Exception {
        trade(); // 400.00 in the cash account
        String user = user();
        action(0);
        SearchActivity search = opened(SearchActivity.class, main);
        type(search, R.id.edt_search_input, "510101");
        ListView found = (ListView) search.findViewById(R.id.lv_search_list);
        // The wait ends when the search for a single fund code has found exactly one row.
        await(() -> found.getAdapter().getCount() == 1);
        row(found, 0).findViewById(R.id.btn_search_subscribe).performClick();
        SubscribeActivity sub = opened(SubscribeActivity.class, search);
        EditText amount = (EditText) sub.findViewById(R.id.edt_subscribe_amt);
        // The amount field's hint is filled in only after the fund's minimum has loaded, so its
        // text shows the screen is ready.
        await(() -> "最低起购金额为1000.00".equals(amount.getHint() + ""));
        amount.setText("1500.5");
        tap(sub, R.id.btn_subscribe_submit);
        dialog(BUTTON_POSITIVE); // risk warning: grade 高 for a 保守型 user
        SubscribeConfirmActivity c = opened(SubscribeConfirmActivity.class, sub);
        await(() -> text(c, R.id.tv_subfirm_bankInt).length() > 0);
        // Worked example: 1500.5 becomes 1,500.50 元. The 400.00 cash balance is used first, and
        // the card pays the rest: 1,500.50 − 400.00 = 1,100.50. Each figure is split over an
        // integer view and a decimal view, and these are joined here without a space.
        assertEquals("1,500.50元 壹仟伍佰元伍角整 400.00元 中国工商银行(尾号0001)1,100.50元", text(c, R.id.tv_subfirm_amtInt)
                + text(c, R.id.tv_subfirm_amtDec) + " " + text(c, R.id.tv_subfirm_amtUp) + " "
                + text(c, R.id.tv_subfirm_availInt) + text(c, R.id.tv_subfirm_availDec) + " "
                + text(c, R.id.tv_subfirm_bank) + text(c, R.id.tv_subfirm_bankInt) + text(c, R.id.tv_subfirm_bankDec));
        type(c, R.id.edt_subfirm_pwd, TRADE_PWD);
        tap(c, R.id.btn_subfirm_confirm);
        done(opened(SuccessActivity.class, c));
        // The balance is 0.00 because the purchase used all 400.00 of cash before charging the
        // card.
        assertEquals("0.00", server.balance(user));
        assertTrue(Double.parseDouble(server.shares(user, "510101")) > 0);
        await(() -> tab().contains("安和成长股票") && tab().contains("金桥货币A"));
        assertTrue(tab(), tab().matches("(?s).*现金余额（元）\\s+0\\.00.*"));
    }

    @Test
    public void j16SellAllSharesQuicklyToTheCashAccount() throws Exception {
        login(true);
        String user = user();
        next(buy("510101", "2000.00", TRADE_PWD));
        String shares = server.shares(user, "510101");
        tap(main, R.id.mytty_refresh);
        await(() -> tab().contains("安和成长股票"));
        row((ListView) main.findViewById(R.id.mytty_lv), 0).findViewById(R.id.btn_item_sale).performClick();
        RedeemActivity redeem = opened(RedeemActivity.class, main);
        // The "all" button must fill the share field with the whole holding, in the same form the
        // server reports it.
        tap(redeem, R.id.redeem_all_tv);
        assertEquals(shares, text(redeem, R.id.ed_redeem_share));
        tap(redeem, R.id.redeem_next_bt);
        RedeemConfirmActivity c = opened(RedeemConfirmActivity.class, redeem);
        // The wait ends when the quick-payment rate has loaded into the hint.
        await(() -> text(c, R.id.redeemconfirm_payquick_hint).endsWith("0.10%"));
        assertEquals("快速到账 天天盈账户 放弃超额部分", text(c, R.id.redeemconfirm_toaccount_type) + " "
                + text(c, R.id.redeem_chashto_type) + " " + text(c, R.id.redeem_over_type));
        type(c, R.id.redeem_confirm_psw, TRADE_PWD);
        tap(c, R.id.btn_confirm);
        done(opened(SuccessRedeemActivity.class, c));
        assertEquals("0.00", server.shares(user, "510101"));
        double balance = Double.parseDouble(server.balance(user));
        // Selling everything that 2000.00 bought, after the purchase fee and the 0.10%
        // quick-payment charge, must still leave more than 1900.
        assertTrue(balance > 1900);
        // The tab shows the balance grouped and rounded to two places, as FormatUtil.getIntTwo
        // formats it, for example 1,9xx.xx.
        await(() -> tab().contains("暂无持仓基金") && tab().contains(FormatUtil.getIntTwo(balance)));
    }

    @Test
    public void j17WithdrawAllToTheCard() throws Exception {
        trade(); // 400.00 in the cash account
        action(1);
        EncashActivity e = opened(EncashActivity.class, main);
        await(() -> texts(e).contains("中国工商银行(尾号0001)"));
        // The available amount is split into an integer view ("400") and a decimal view (".00").
        // They are joined here before the comparison.
        assertEquals("400.00", text(e, R.id.tv_encash_availInt) + text(e, R.id.tv_encash_availDec));
        tap(e, R.id.tv_encash_getall);
        type(e, R.id.edt_encash_pwd, TRADE_PWD);
        tap(e, R.id.btn_encash_confirm);
        SuccessActivity s = opened(SuccessActivity.class, e);
        assertTrue(texts(s), texts(s).contains("金额400.00元"));
        done(s);
        assertEquals("0.00", server.balance(user()));
        await(() -> tab().matches("(?s).*现金余额（元）\\s+0\\.00.*"));
    }

    /** The rows each tab (half a year, a year, then 3 months) shows. */
    static String[] periods(Activity a, int[] tabIds, int[] listIds) throws Exception {
        // Slot t holds the rows of the t-th tab id passed in, so a caller chooses which period
        // lands in which slot.
        String[] shown = new String[3];
        for (int t = 0; t < 3; t++) {
            ((RadioButton) a.findViewById(tabIds[t])).setChecked(true);
            ListView lv = (ListView) a.findViewById(listIds[t]);
            await(() -> lv.getAdapter().getCount() > 0);
            shown[t] = "";
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Whitespace inside a row collapses to single spaces, and each row ends with a
                // newline. The integer and decimal parts of a figure stay separated by one space,
                // for example "400 .00".
                shown[t] += AppHost.visibleTexts(row(lv, i)).replaceAll("\\s+", " ").trim() + "\n";
            }
        }
        // Every record in these tests is made during the same test, so the half-year and one-year
        // lists must match the three-month list row for row.
        assertEquals(shown[2], shown[0]);
        assertEquals(shown[2], shown[1]);
        return shown;
    }

    @Test
    public void j18CashRecordsForEachPeriod() throws Exception {
        trade();
        action(2);
        String[] shown = periods(opened(AccountRecordActivity.class, main),
                new int[]{R.id.accountRecord_tab2, R.id.accountRecord_tab3, R.id.accountRecord_tab1},
                new int[]{R.id.lv_halfyear_accountRecord, R.id.lv_year_accountRecord, R.id.lv_3month_accountRecord});
        // Rows are newest first. trade() tops up 1,000, pays 1,000 for the fund and gets 400 back
        // from a sale: 1,000 − 1,000 + 400 leaves the 400.00 cash balance the other tests rely on.
        assertTrue(shown[2], shown[2].matches("支付收款 \\S+ 400 .00 元\n账户付款 \\S+ 1,000 .00 元\n充值 \\S+ 1,000 .00 元\n"));
    }

    @Test
    public void j19TradeRecordsForEachPeriod() throws Exception {
        trade();
        action(3);
        String[] shown = periods(opened(FundTradeActivity.class, main),
                new int[]{R.id.ft_tab2, R.id.ft_tab3, R.id.ft_tab1},
                new int[]{R.id.lv_halfyear_fundtrade, R.id.lv_year_fundtrade, R.id.lv_3month_fundtrade});
        // The same trade() history seen as orders, newest first: the sale of 400.00 by normal
        // payment, then the purchase confirmed as 1,000.00 shares.
        assertTrue(shown[2], shown[2].matches("卖出 金桥货币A 成功 \\S+ 400 .00 元 普通到账\n买入 金桥货币A 成功 \\S+ 1,000 .00 份\n"));
    }

    @Test
    public void j20HoldingsScreenListsFundsAndOpensRedeem() throws Exception {
        login(true);
        next(buy("510101", "2000.00", TRADE_PWD));
        // The holdings screen is opened directly with an intent rather than through a main-screen
        // action.
        FundHoldActivity hold = open(FundHoldActivity.class, new Intent(main, FundHoldActivity.class));
        ListView lv = (ListView) hold.findViewById(R.id.lv_hold);
        await(() -> lv.getAdapter().getCount() == 1);
        assertTrue(AppHost.visibleTexts(row(lv, 0)).contains("安和成长股票"));
        row(lv, 0).findViewById(R.id.btn_item_scal).performClick();
        assertEquals(server.shares(user(), "510101"),
                opened(RedeemActivity.class, hold).getIntent().getStringExtra("avlShare").replace(",", ""));
    }
}
