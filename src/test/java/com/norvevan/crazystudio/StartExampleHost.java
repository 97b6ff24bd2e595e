/*
 * Starts the stub server and launches ExampleHostActivity. It then polls the app for started
 * activities, advancing the main looper in steps and building each activity it finds from its
 * Intent. The flags welcome, asked and login carry state between rounds: they make Login run once,
 * after the splash is finishing, and end the loop once LoginActivity appears.
 */
package com.norvevan.crazystudio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.norvevan.sdk.PPHelper;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.server.StubServer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README.md): runs the example host under Robolectric against the server
 * stand-in, opens each activity the SDK starts, asks for the login as the game does once the welcome
 * screen is gone, and stops when the login screen is up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExampleHost {
    @Test
    public void start() throws Exception {
        // Sends Android log output to stdout, so SDK logs appear in the test output.
        ShadowLog.stream = System.out;
        StubServer.start();
        Robolectric.buildActivity(ExampleHostActivity.class).setup();
        Activity welcome = null;
        boolean asked = false;
        boolean login = false;
        // At most 300 rounds of 100 ms of looper time, about 30 s simulated in all, ending early
        // once login is true.
        for (int i = 0; i < 300 && !login; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // welcome is set only after a WelcomeActivity has been built, and asked stops Login
            // from being called a second time.
            if (!asked && welcome != null && welcome.isFinishing()) {
                System.out.println("game: PPHelper.Login(1, 2)");
                PPHelper.Login(1, 2);
                asked = true;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                // A real sleep gives background threads, such as network work, time to post
                // results before the next looper advance.
                Thread.sleep(100);
                continue;
            }
            System.out.println("started: " + next);
            // An implicit Intent, such as a browser ACTION_VIEW, has no component, so it is only
            // printed.
            if (next.getComponent() == null) {
                continue;
            }
            String name = next.getComponent().getClassName();
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, so its onCreate chain
            // runs here.
            Activity started = Robolectric.buildActivity(type, next).setup().get();
            if (type == WelcomeActivity.class) {
                welcome = started;
            }
            login = type == LoginActivity.class;
        }
        // A final idle drains any work still posted before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the login screen did not open", login);
    }
}
