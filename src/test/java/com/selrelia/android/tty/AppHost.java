package com.selrelia.android.tty;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrelia.android.tty.activity.LaunchActivity;
import com.selrelia.android.tty.activity.MainActivity;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.MyApplication;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import ttyserver.FundServer;

/**
 * The host's part under Robolectric: start the app from its launcher screen as a phone would,
 * and let the main thread run while the app's requests go out to the stand-in server.
 */
public final class AppHost {

    private static FundServer server;

    private AppHost() {
    }

    /** The stand-in server on NetworkManager's address, started once and fresh for each caller. */
    public static synchronized FundServer server() throws Exception {
        // The previous server is stopped first, so the port is free and each caller gets a new
        // server with none of the earlier data.
        if (server != null) {
            server.stop();
        }
        // Listens on the port of NetworkManager.SERVER, so the app's own requests reach it without
        // change.
        server = FundServer.start(java.net.URI.create(NetworkManager.SERVER).getPort());
        return server;
    }

    /** LaunchActivity, its 3 s timer, then the MainActivity that it starts. */
    public static MainActivity launch() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // Runs the main looper until LaunchActivity's timer starts the next screen. The array lets
        // the lambda hand the intent back.
        waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null, 10000);
        // Built from that intent, so MainActivity gets the extras LaunchActivity put in it.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /**
     * Closes (pause, stop, destroy) the main screen that an earlier launch left open, as the system
     * does when the user leaves: its four fragments are app-wide singletons, which a new main
     * screen can only show once the old one has let them go. Call before launch() when a test
     * starts the app again. Once the screen is paused (its index poll stops), the app's requests
     * in flight are cancelled through its own client until none is left, and the replies they had
     * already posted are handled before the screen is stopped, so that none reaches a later test.
     */
    public static void closeMain() throws Exception {
        android.app.Activity old = com.selrelia.android.tty.fragment.HomeFragment.getInstance().getActivity();
        // There is nothing to pause or destroy when no main screen was opened, or when it is
        // already destroyed.
        boolean open = old != null && !old.isDestroyed();
        android.app.Instrumentation in = new android.app.Instrumentation();
        if (open) {
            // Paused first so its poll stops. Otherwise new requests could start while the
            // in-flight ones are being cancelled.
            in.callActivityOnPause(old);
        }
        com.loopj.android.http.AsyncHttpClient client = MyApplication.getInstance().getHttpClient(20000);
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) client.getThreadPool();
        // Cancels again on every round, because a request may start between one cancel and the
        // count check.
        waitFor(() -> {
            client.cancelAllRequests(true);
            return requests.getActiveCount() == 0;
        }, 10000);
        // Handles the replies already posted to the main thread while the old screen still exists.
        shadowOf(Looper.getMainLooper()).idle();
        if (open) {
            in.callActivityOnStop(old);
            in.callActivityOnDestroy(old);
        }
    }

    /**
     * Opens an account on the server of server() (FundServer.openAccount: name 张三, mobile
     * 13800000001; with a card of bank "01", number 6222020000000000001, when tradePassword is not
     * null), then logs in as a user does: launch(), the drawer's login row, LoginActivity with
     * idNumber and loginPassword, back on the main screen (its My TTY tab). Returns that screen.
     */
    public static MainActivity logIn(String idNumber, String loginPassword, String tradePassword) throws Exception {
        boolean card = tradePassword != null;
        server.openAccount(idNumber, "张三", "13800000001", loginPassword, tradePassword,
                card ? "01" : null, card ? "6222020000000000001" : null);
        // Logged out, so the drawer's login row opens LoginActivity instead of the account screen.
        com.selrelia.android.tty.utils.HelperUtils.getInstance().setIs_login_ok(false);
        MainActivity main = launch();
        main.findViewById(com.selrelia.android.tty.activity.R.id.set_loginLinearLyt).performClick();
        com.selrelia.android.tty.activity.LoginActivity login = Robolectric.buildActivity(
                com.selrelia.android.tty.activity.LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) login.findViewById(com.selrelia.android.tty.activity.R.id.login_id_input))
                .setText(idNumber);
        ((android.widget.EditText) login.findViewById(com.selrelia.android.tty.activity.R.id.login_password_input))
                .setText(loginPassword);
        login.findViewById(com.selrelia.android.tty.activity.R.id.login_bt_sub).performClick();
        final Intent[] back = new Intent[1];
        waitFor(() -> (back[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
        // Delivered as a new intent, as the system does for a screen that is already running.
        new android.app.Instrumentation().callActivityOnNewIntent(main, back[0]);
        return main;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper idles before each check, so main-thread work posted by network threads
            // runs first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that already holds never times out.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, so that replies on their way are handled. */
    public static void runFor(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        // The extra second keeps the timeout from firing before the wait is over.
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** The texts of the visible views under root, one per line, indented by depth. */
    public static String visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, 0, out);
        return out.toString();
    }

    private static void collect(View v, int depth, StringBuilder out) {
        // Hidden and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, but their children are still indented by nesting depth.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), depth + 1, out);
            }
        }
    }
}
