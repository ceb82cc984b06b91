package com.selrelia.android.tty.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.utils.HelperUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A user's steps through the account screens. */
final class Screens {

    private Screens() {
    }

    /** As after a fresh start: logged out. */
    static void fresh() {
        // These hold across tests, so a test that logged in would otherwise leak its state.
        HelperUtils.getInstance().setIs_login_ok(false);
        PersonInfo.getInstance().clearInfo();
        PersonInfo.getInstance().setIsBindCard(false);
    }

    /** The next screen that a starts, once the server's replies are in. */
    static Intent next(Activity a) throws Exception {
        // A lambda can only capture effectively final locals, so the array carries the intent out.
        final Intent[] n = new Intent[1];
        // Each started intent is handed out once, because getNextStartedActivity removes it from
        // the queue.
        AppHost.waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
        return n[0];
    }

    static <T extends Activity> T open(Class<T> cls, Activity from) throws Exception {
        return start(cls, next(from));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume, so the views are in place on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands an intent sent back with CLEAR_TOP|SINGLE_TOP to the screen still open. */
    static void back(Activity to, Intent intent) {
        // This delivers onNewIntent to the existing instance; no second screen is built.
        new Instrumentation().callActivityOnNewIntent(to, intent);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the progress dialog shown last is closed: the server's reply is in. */
    static void settle() throws Exception {
        // The click must have shown a dialog. With none, getLatestDialog is null and the wait
        // throws. If the latest is an older, already closed dialog, the wait returns at once.
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.waitFor(() -> !progress.isShowing(), 10000);
    }

    static void clickAndWait(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }
}
