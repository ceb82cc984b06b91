package com.selrelia.android.tty;

import com.selrelia.android.tty.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as its host would and prints what the main screen shows.
 * Run with: mvn -B test -Dtest=StartApp (start the stand-in server first, see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.launch();
        // Gives the main screen's first replies time to arrive before its texts are printed.
        AppHost.runFor(3000);
        System.out.println("=== MainActivity ===");
        System.out.print(AppHost.visibleTexts(main.getWindow().getDecorView()));
    }
}
