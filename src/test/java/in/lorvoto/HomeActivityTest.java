/*
 * Drives HomeActivity through its greeting, topic grid, first-run guide, collapsing header and
 * settings sheet, and checks the help screen. Each test seeds user_prefs, builds a fresh activity,
 * and asserts on the views it shows and the intents it starts.
 */
package in.lorvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class HomeActivityTest extends AppTest {

    private HomeActivity startHome(String firstName, boolean walked) {
        // commit writes synchronously, so onCreate already sees the name and the walked flag;
        // walked true keeps the guide away.
        app().getSharedPreferences("user_prefs", 0).edit().putString("firstName", firstName).putBoolean("walked", walked).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String greeting(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.homeToolbar)).getTitle().toString();
    }

    @Test
    public void greetsByFirstNameAndEveryTileOpensItsTopic() throws Exception {
        HomeActivity home = startHome("Ada Lovelace", true);
        assertEquals("Hi, Ada", greeting(home));
        GridView grid = home.findViewById(R.id.home_grid_view);
        // All 11 tiles exist as children, at positions 0 to 10.
        assertEquals(11, grid.getChildCount());
        View tile = grid.getChildAt(2);
        assertEquals("Complex", ((TextView) tile.findViewById(R.id.gridTextView)).getText().toString());
        assertNotNull(((ImageView) tile.findViewById(R.id.gridImageView)).getDrawable());

        // Clicking a tile starts TopicActivity and passes that tile's playlist id and label as
        // extras.
        grid.performItemClick(tile, 2, 0);
        Intent topic = nextStarted();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("PL-a6vqF2iHKuZtu6UlZgD2uTo34G8oYy7", topic.getStringExtra("playlistID"));
        assertEquals("Complex", topic.getStringExtra("topic"));
        // Position 10, the last tile, is checked as well.
        grid.performItemClick(grid.getChildAt(10), 10, 0);
        assertEquals("Sequence", nextStarted().getStringExtra("topic"));
    }

    @Test
    public void nicknameIsTheTextBeforeTheFirstSpace() throws Exception {
        assertEquals("Hi, Single", greeting(startHome("Single", true)));
        // A leading space leaves nothing before the first space, so only the prefix remains.
        assertEquals("Hi, ", greeting(startHome(" Lead", true)));
        app().getSharedPreferences("user_prefs", 0).edit().clear().commit();
        // With no stored name, the greeting falls back to username.
        assertEquals("Hi, username", greeting(Robolectric.buildActivity(HomeActivity.class).setup().get()));
    }

    private GuideView guide(HomeActivity home) {
        // The guide is a direct child of the window's decor view; null means it is not shown, or
        // no longer shown.
        ViewGroup window = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof GuideView) {
                return (GuideView) window.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void firstRunGuidePointsAtProfileImageUntilItIsTapped() throws Exception {
        // walked true means no guide; false shows the guide over the profile image.
        assertNull(guide(startHome("Ada", true)));
        HomeActivity home = startHome("Ada", false);
        GuideView guide = guide(home);
        assertNotNull(findText(guide, "Get more options"));
        assertNotNull(findText(guide, "Click to see your profile and reach us"));

        // A tap at the overlay's bottom-left corner, away from the target, leaves the guide up.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, guide.getHeight() - 1, 0));
        assertNotNull(guide(home));
        View image = home.findViewById(R.id.userImageView);
        int[] target = new int[2];
        int[] overlay = new int[2];
        image.getLocationOnScreen(target);
        guide.getLocationOnScreen(overlay);
        // Subtracting the overlay's screen position gives the image centre in the overlay's
        // coordinates; a tap there dismisses the guide and stores walked.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                target[0] - overlay[0] + image.getWidth() / 2f, target[1] - overlay[1] + image.getHeight() / 2f, 0));
        assertNull(guide(home));
        assertTrue(app().getSharedPreferences("user_prefs", 0).getBoolean("walked", false));
    }

    @Test
    public void collapsedHeaderHidesProfileImageAndBackground() throws Exception {
        HomeActivity home = startHome("Ada", true);
        AppBarLayout appBar = home.findViewById(R.id.homeAppBar);
        View image = home.findViewById(R.id.userImageView);
        View header = home.findViewById(R.id.homeTopLinearLayout);
        // Collapsing without animation hides the image and clears the header background; waitFor
        // lets queued work run before the check.
        appBar.setExpanded(false, false);
        waitFor(() -> image.getVisibility() == View.GONE);
        assertNull(header.getBackground());
        appBar.setExpanded(true, false);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertNotNull(header.getBackground());
    }

    private void choose(HomeActivity home, String title, int position) throws Exception {
        // Tapping the profile image opens the settings sheet as a dialog, titled with the nickname
        // in possessive form.
        home.findViewById(R.id.userImageView).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(sheet, title));
        // The list rows may render after the dialog appears, so the test waits for the Rate us
        // row.
        waitFor(() -> findText(sheet, "Rate us") != null);
        // The grandparent of the row's text is the AdapterView that holds the rows; positions 0, 1
        // and 2 are profile, help and rate.
        AdapterView<?> items = (AdapterView<?>) findText(sheet, "Rate us").getParent().getParent();
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
    }

    @Test
    public void settingsSheetOpensProfileHelpAndStore() throws Exception {
        HomeActivity home = startHome("Ada Lovelace", true);
        choose(home, "Ada's Settings", 0);
        assertEquals(ProflieActivity.class.getName(), nextStarted().getComponent().getClassName());
        choose(home, "Ada's Settings", 1);
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
        choose(home, "Ada's Settings", 2);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=in.lorvoto", rate.getDataString());
        // The store intent keeps no history and opens as a new document in its own task.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, rate.getFlags());

        // With no store app, the store's web page opens instead
        shadowOf(app()).checkActivities(true);
        // checkActivities makes startActivity throw when nothing resolves an intent, so the market
        // link fails; a handler registered only for the web URL lets the fallback start.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=in.lorvoto"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        choose(home, "Ada's Settings", 2);
        assertEquals(web.getData(), nextStarted().getData());
    }

    @Test
    public void helpScreenShowsHelpText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help layout shows the help_text string in a TextView.
        assertNotNull(findText(help.getWindow().getDecorView(), help.getString(R.string.help_text)));
    }
}
