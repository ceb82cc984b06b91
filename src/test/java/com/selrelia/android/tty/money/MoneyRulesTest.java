/*
 * Robolectric tests of the limits that the subscribe, encash and redeem screens enforce before
 * they send a request, and of how a refusal from the server is shown. They also check the helpers
 * that turn amounts and shares into Chinese capitals and grouped figures. Screens are opened
 * directly with intents carrying their extras, and the Flow helpers are used for login and setup.
 * The refused helper states what a refusal must leave behind: the toast, no dialog showing, no
 * next screen, and the current screen still open.
 */
package com.selrelia.android.tty.money;

import static android.content.DialogInterface.*;
import static com.selrelia.android.tty.money.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.*;
import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.utils.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules and refusals that the money jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoneyRulesTest {

    @After
    public void leave() throws Exception {
        AppHost.closeMain();
    }

    static SubscribeActivity subscribe(String code) throws Exception {
        // Subscribe screen starts here with the fund_code extra, while redeem below takes fundCode
        // and avlShare. The extra names differ between the two screens.
        SubscribeActivity s = open(SubscribeActivity.class, new Intent(main, SubscribeActivity.class).putExtra("fund_code", code));
        // The hint is set only once the fund's details have arrived, so a non-null hint means the
        // screen is ready to take an amount.
        await(() -> ((EditText) s.findViewById(R.id.edt_subscribe_amt)).getHint() != null);
        return s;
    }

    static void submit(Activity a, int field, String value, int button) {
        type(a, field, value);
        tap(a, button);
    }

    static void amount(SubscribeActivity s, String amount) {
        submit(s, R.id.edt_subscribe_amt, amount, R.id.btn_subscribe_submit);
    }

    static RedeemActivity redeem(String code, String shares) {
        return open(RedeemActivity.class, new Intent(main, RedeemActivity.class).putExtra("fundCode", code).putExtra("avlShare", shares));
    }

    @Test
    public void subscribeChecksAmountWarnsOfRiskAboveTheUsersAndAsksForACard() throws Exception {
        login(true);
        SubscribeActivity low = subscribe("570101"); // grade 低, within the user's 保守型
        for (String zero : new String[]{"0", "."}) {
            // Both "0" and a bare "." must be refused with the same message.
            amount(low, zero);
            assertEquals("购买金额需大于0", toast());
        }
        // A 13-digit amount is refused as too large before any screen is opened.
        amount(low, "1234567890123");
        assertEquals("购买金额过大", toast());
        amount(low, "100");
        // The typed 100 reaches the confirm screen normalised to two places, as 100.00.
        assertEquals("100.00", opened(SubscribeConfirmActivity.class, low).getIntent().getStringExtra("subscribe_amt"));
        SubscribeActivity high = subscribe("510101"); // grade 高
        amount(high, "2000");
        // The warning message names the fund's grade, 高, which is above this user's risk type.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("高"));
        dialog(BUTTON_NEGATIVE);
        // Declining the warning must start nothing and keep the user on the amount screen.
        assertNull(shadowOf(high).getNextStartedActivity());
        PersonInfo.getInstance().setRiskType(PersonInfo.converRiskType("05")); // 激进型 takes any grade
        // Once the risk type accepts every grade, the same submit goes straight to the confirm
        // screen with no warning.
        tap(high, R.id.btn_subscribe_submit);
        opened(SubscribeConfirmActivity.class, high);
        PersonInfo.getInstance().setIsBindCard(false);
        SubscribeActivity unbound = subscribe("510101");
        // For a user marked as having no card, opening subscribe shows a dialog at once. Accepting
        // it opens binding and closes the subscribe screen.
        dialog(BUTTON_POSITIVE);
        opened(BindBankCardActivity.class, unbound);
        assertTrue(unbound.isFinishing());
    }

    @Test
    public void encashRefusesEmptyZeroExcessShortAndWrongPassword() throws Exception {
        trade(); // 400.00 in the cash account
        action(1);
        EncashActivity e = opened(EncashActivity.class, main);
        await(() -> text(e, R.id.tv_encash_availInt).length() > 0);
        type(e, R.id.edt_encash_pwd, TRADE_PWD);
        // The button stays disabled until both an amount and a password are present. Each of the
        // two checks leaves out one of them.
        assertFalse(e.findViewById(R.id.btn_encash_confirm).isEnabled()); // no amount
        type(e, R.id.edt_encash_amt, "400");
        type(e, R.id.edt_encash_pwd, "");
        assertFalse(e.findViewById(R.id.btn_encash_confirm).isEnabled()); // no password
        // Each row holds an amount, a password and the expected toast. 400.01 is one cent over the
        // 400.00 balance, and 12345 is one digit short of the minimum length of 6.
        String[][] refused = {{"0", TRADE_PWD, "请输入正确金额"}, {".", TRADE_PWD, "请输入正确金额"}, {"400.01", TRADE_PWD, "取现金额不可大于账户余额"},
                {"400", "12345", "请输入6-16位交易密码"}};
        for (String[] r : refused) {
            type(e, R.id.edt_encash_pwd, r[1]);
            submit(e, R.id.edt_encash_amt, r[0], R.id.btn_encash_confirm);
            assertEquals(r[2], toast());
        }
        // 654321 passes every check on the screen, so it reaches the server, which rejects it as
        // the wrong password.
        type(e, R.id.edt_encash_pwd, "654321");
        tap(e, R.id.btn_encash_confirm);
        refused(e, "交易密码错误");
        // After the refusal the balance is still the full 400.00.
        assertEquals("400.00", server.balance(user()));
    }

    @Test
    public void redeemChoicesSetWhereAndHowFastTheCashGoes() throws Exception {
        login(true);
        RedeemActivity r = redeem("510101", "1,234.56");
        // A zero share amount disables the next button.
        type(r, R.id.ed_redeem_share, "0.00");
        assertFalse(r.findViewById(R.id.redeem_next_bt).isEnabled());
        tap(r, R.id.redeem_all_tv);
        // Choosing "all" makes quick payment the default: one working day, paid into the 天天盈
        // account.
        assertEquals("快速到账，预计1个工作日内到账至天天盈账户", text(r, R.id.redeem_payhint));
        tap(r, R.id.redeem_continue); // excess carried on: no quick payment
        assertEquals(r.getString(R.string.redeem_over_toast), toast());
        tap(r, R.id.redeem_card);
        // Sending the cash to the card changes the hint to normal payment, five working days.
        assertEquals("普通到账，预计5个工作日内到账至银行卡", text(r, R.id.redeem_payhint));
        tap(r, R.id.redeem_next_bt);
        Intent c = next(r);
        // The commas of "1,234.56" are dropped in the extras. The three flags are Y for carrying
        // the excess on, Y for the card, and N for quick payment.
        assertEquals("1234.56 Y Y N", c.getStringExtra("redeemShare") + " " + c.getStringExtra("redeemOver")
                + " " + c.getStringExtra("redeemCashto") + " " + c.getStringExtra("redeemToaccount"));
        RedeemActivity money = redeem("570101", "1.00");
        // For 570101, normal payment to the 天天盈 account takes two working days, and quick payment
        // cannot be chosen.
        assertEquals("普通到账，预计2个工作日内到账至天天盈账户", text(money, R.id.redeem_payhint));
        assertFalse(money.findViewById(R.id.redeem_payquick).isClickable());
    }

    /** Refused by the server for this reason (so the request was signed right): no success page. */
    static void refused(Activity a, String message) throws Exception {
        // The wait ends when the toast shows this exact message.
        await(() -> message.equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void serverRefusalOfATradeIsShownAndChangesNothing() throws Exception {
        login(true);
        next(buy("510101", "2000.00", TRADE_PWD));
        String shares = server.shares(user(), "510101");
        refused(buy("510101", "1000.00", "654321"), "交易密码错误");
        // Shares and the 0.00 balance are unchanged after the refused second purchase.
        assertEquals(shares + " 0.00", server.shares(user(), "510101") + " " + server.balance(user()));
    }

    @Test
    public void capitalsAndFiguresAsTheScreensShowThem() {
        String[] amounts = {"0.05", "伍分", "10.00", "壹拾元整", "1001.50", "壹仟零壹元伍角整",
                "100100.00", "壹拾万零壹佰元整", "100010000.07", "壹亿零壹万元零柒分"};
        String[] shares = {"0.50", "零点伍零份", "10.05", "壹拾点零伍份", "1001.00", "壹仟零壹份",
                "100500.20", "壹拾万零伍佰点贰零份"};
        // The arrays hold input/expected pairs, so i steps by two. For example, 1001.50 becomes
        // 壹仟零壹元伍角整, with 零 standing for the empty hundreds and tens.
        for (int i = 0; i < amounts.length; i += 2) {
            assertEquals(amounts[i + 1], AmountUtil.amtCaseChange(amounts[i]));
        }
        for (int i = 0; i < shares.length; i += 2) {
            assertEquals(shares[i + 1], ShareUtil.amtCaseChange(shares[i]));
        }
        // figures shown are grouped and rounded; amounts sent are cut to two places
        assertEquals("12,345.68 12,345 1.2346 100.51 100.50 ", FormatUtil.getIntTwo(12345.678) + " "
                + FormatUtil.getInt(12345.99) + " " + FormatUtil.getFloatFour(1.23456) + " "
                + FormatUtil.StringFormatWith2Decimal("100.505") + " " + FormatUtil.StringFormatWith2Dec("100.509")
                + " " + FormatUtil.StringFormatWith2Decimal(null));
        // A leading or trailing dot is accepted as a number, but a second dot is not.
        assertTrue(FormatUtil.isDouble("12.") && FormatUtil.isDouble(".5") && !FormatUtil.isDouble("1.2.3"));
    }
}
