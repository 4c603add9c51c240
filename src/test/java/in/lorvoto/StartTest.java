/*
 * Robolectric tests of the launch path: the splash screen finishes after opening HomeActivity with
 * a user signed in, or, with the server down, opens InternetConnection, whose retry button reopens
 * the splash only once the server is back.
 */
package in.lorvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void launcherSignsInAndOpensHome() throws Exception {
        // FirebaseAuth is one instance per process, so signing out first makes the non-null check
        // below prove that the splash itself signed a user in.
        FirebaseAuth.getInstance().signOut();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutConnectionLauncherOpensNoConnectionScreenAndRetryWaitsForOne() throws Exception {
        setServerUp(false);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(InternetConnection.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(splash.isFinishing());

            InternetConnection screen = Robolectric.buildActivity(InternetConnection.class).setup().get();
            screen.findViewById(R.id.connectionRetryBtn).performClick();
            // The toast is polled for rather than asserted at once, so the retry may answer after
            // the click returns; the screen must stay open meanwhile.
            waitFor(() -> "Not Connected Yet".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
        } finally {
            // This runs in finally so a failing assertion can't leave the server down for later
            // tests.
            setServerUp(true);
        }
        InternetConnection screen = Robolectric.buildActivity(InternetConnection.class).setup().get();
        screen.findViewById(R.id.connectionRetryBtn).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
