/*
 * Runs the app end to end under Robolectric from a test method, following each started activity
 * until no new one starts. Everything runs on one main looper, which the loop advances while the
 * app's own threads work.
 */
package in.lorvoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import dataapi.DataApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: plays the host's part. With the Data API replacement serving on loopback, it starts
 * the manifest's launcher activity, runs the main looper and follows each activity that is
 * started, printing them and the app's log lines. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Sends Log calls, such as SplashActivity's, to standard output.
        ShadowLog.stream = System.out;
        // Port 0 takes any free port; the property must be set before RetrofitInstance is first
        // loaded.
        DataApiServer server = new DataApiServer(0);
        System.setProperty("lorvoto.api.baseUrl", server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each round builds and sets up an activity, then polls up to 100 times at 50 ms, about
        // five seconds, for the next start; a round with no start ends the run.
        while (next != null) {
            System.out.println("Starting " + next.getComponent().getShortClassName());
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        server.stop();
    }
}
