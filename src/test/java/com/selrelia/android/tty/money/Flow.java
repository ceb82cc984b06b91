package com.selrelia.android.tty.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.*;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ttyserver.FundServer;

/** A user's way through the money screens, with the main screen kept running underneath. */
final class Flow {

    static final String ID = "110101199001011234";
    static final String TRADE_PWD = "123456";
    static MainActivity main;
    static FundServer server;

    static void await(Callable<Boolean> condition) throws Exception {
        // Every wait shares the same bound of 10000.
        AppHost.waitFor(condition, 10000);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String user() {
        return server.userId(ID);
    }

    /** The next screen that activity a starts, waiting for server replies. */
    static Intent next(Activity a) throws Exception {
        final Intent[] n = new Intent[1];
        // The result goes through an array because the lambda can only capture effectively final
        // locals. Robolectric removes each started intent as it returns it, so a second call moves
        // on to the one after.
        await(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        return n[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen that activity a opens next, which must be cls. */
    static <T extends Activity> T opened(Class<T> cls, Activity a) throws Exception {
        Intent i = next(a);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    static void dialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String texts(Activity a) {
        return AppHost.visibleTexts(a.getWindow().getDecorView());
    }

    /** Row i of a list, as its adapter makes it (with its buttons' listeners). */
    static View row(ListView lv, int i) {
        // A null convertView makes the adapter inflate a fresh row on every call.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Taps the visible view showing this text (buttons wired by android:onClick have no id). */
    static void click(View v, String label) {
        // Every view in the tree whose text is exactly label gets tapped, not only the first.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), label);
            }
        }
    }

    /** A user logged in on the main screen (its fourth tab), with a card and TRADE_PWD or none. */
    static MainActivity login(boolean card) throws Exception {
        server = AppHost.server();
        main = AppHost.logIn(ID, "abc12345", card ? TRADE_PWD : null);
        // The empty-holdings text shows that the tab has finished loading for this user.
        await(() -> texts(main).contains("暂无持仓基金"));
        return main;
    }

    static String tab() {
        return texts(main);
    }

    /** Taps action i of the tab's grid: buy, withdraw, cash records, trade records. */
    static void action(int i) {
        ((GridView) main.findViewById(R.id.mytty_gv)).performItemClick(null, i, i);
    }

    /** The success page's 完成: back to the main screen, whose tab reloads. */
    static void done(Activity success) throws Exception {
        click(success.getWindow().getDecorView(), "完成");
        toMain(next(success));
    }

    /** The main screen comes back to the front (paused, then resumed), with an intent if given. */
    static void toMain(Intent intent) throws Exception {
        Instrumentation in = new Instrumentation();
        // The screen is paused before the new intent, as Android does when it delivers onNewIntent
        // to a running activity.
        in.callActivityOnPause(main);
        if (intent != null) {
            in.callActivityOnNewIntent(main, intent);
        }
        in.callActivityOnResume(main);
        // Gives the reloading tab time to finish before the next step reads it.
        AppHost.runFor(300);
    }

    /** The confirm screen of a buy, as SubscribeActivity hands on to it, confirmed with pwd. */
    static SubscribeConfirmActivity buy(String code, String amount, String pwd) throws Exception {
        SubscribeConfirmActivity c = open(SubscribeConfirmActivity.class, new Intent(main, SubscribeConfirmActivity.class)
                .putExtra("fund_code", code).putExtra("subscribe_amt", amount));
        // Either balance line being filled shows the server has answered, so the password is typed
        // only after that.
        await(() -> text(c, R.id.tv_subfirm_availInt).length() + text(c, R.id.tv_subfirm_bankInt).length() > 0);
        type(c, R.id.edt_subfirm_pwd, pwd);
        tap(c, R.id.btn_subfirm_confirm);
        return c;
    }

    /** The confirm screen of a sale to the cash account, normal payment, confirmed with pwd. */
    static RedeemConfirmActivity sell(String code, String shares, String pwd) throws Exception {
        RedeemConfirmActivity c = open(RedeemConfirmActivity.class, new Intent(main, RedeemConfirmActivity.class)
                .putExtra("fundCode", code).putExtra("redeemShare", shares).putExtra("redeemOver", "N")
                .putExtra("redeemCashto", "N").putExtra("redeemToaccount", "N"));
        type(c, R.id.redeem_confirm_psw, pwd);
        tap(c, R.id.btn_confirm);
        return c;
    }

    /** A buy of 1000.00 of a money fund (NAV 1) from the card, then a sale of 400 shares to the cash account. */
    static void trade() throws Exception {
        login(true);
        // Each next() waits for the confirm screen to start its following screen, so the sale
        // begins only after the buy has gone through.
        next(buy("570101", "1000.00", TRADE_PWD));
        next(sell("570101", "400.00", TRADE_PWD));
    }
}
