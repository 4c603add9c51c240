/*
 * Base for the Robolectric tests. Before each test it makes sure one DataApiServer is listening
 * and resets shared switches. Its helpers drive the main looper and search view trees.
 */
package in.lorvoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import dataapi.DataApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the host does for every test: the Data API replacement on loopback and Picasso's provider. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static DataApiServer server;

    @Before
    public void setUpHost() throws Exception {
        // Only the first test that finds no server starts one, on any free port; the property is
        // set before RetrofitInstance reads its base URL, which it does only once.
        if (server == null) {
            server = new DataApiServer(0);
            System.setProperty("lorvoto.api.baseUrl", server.baseUrl());
        }
        // Registering Picasso's provider lets Picasso find a Context when activities load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Some tests change these two switches, so each test starts from the defaults.
        PhoneAuthProvider.setSmsRetrieval(true);
        FirebaseDatabase.getInstance().writesDenied = false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reusing the port keeps valid the base URL that Retrofit already holds; with up false, the
     * server stays stopped.
     */
    static void setServerUp(boolean up) throws Exception {
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        if (up) {
            server = new DataApiServer(port);
        }
    }

    /** Runs the main looper, and lets the app's other threads work, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean held = condition.getAsBoolean();
        // At most 250 rounds of 20 ms, about five seconds; sleeping lets background threads run
        // before the looper executes what they posted.
        for (int i = 0; i < 250 && !held; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            held = condition.getAsBoolean();
        }
        assertTrue(held);
    }

    static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The first TextView under root that shows the text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
