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
        if (server != null) {
            server.stop();
        }
        server = FundServer.start(java.net.URI.create(NetworkManager.SERVER).getPort());
        return server;
    }

    /** LaunchActivity, its 3 s timer, then the MainActivity that it starts. */
    public static MainActivity launch() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null, 10000);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, so that replies on their way are handled. */
    public static void runFor(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** The texts of the visible views under root, one per line, indented by depth. */
    public static String visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, 0, out);
        return out.toString();
    }

    private static void collect(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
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
