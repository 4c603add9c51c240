/*
 * Robolectric tests of TopicActivity against the test server, whose lastQuery shows what the app
 * asked for. A playlist's first page fills the list with ten rows whose thumbnails have loaded.
 * The next button then fetches the following page, scrolls back to the top and hides itself on the
 * last page. Other tests check that an unknown playlist or an unreachable server shows the error
 * layout with the shimmer gone. They also check that tapping a row or the floating button starts
 * YoutubeVideoPlayActivity with that row's video, whose player is then read back from its view.
 */
package in.lorvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TopicActivityTest extends AppTest {
    /**
     * The first page shows 10 rows and the next page 3, so this playlist must hold 13 entries in
     * the server's data.
     */
    private static final String BASIC_JEE = "PL-a6vqF2iHKtOXofC6gM9yTz3tnHbpDzS";

    /**
     * setup() runs the activity through create, start and resume. playlistID picks the server's
     * list, and topic becomes the toolbar title.
     */
    private TopicActivity startTopic(String playlistId, String topic) {
        Intent intent = new Intent(app(), TopicActivity.class).putExtra("playlistID", playlistId).putExtra("topic", topic);
        return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
    }

    private static String title(RecyclerView list, int row) {
        // getChildAt counts the row views that are laid out, so row 0 is the first visible row,
        // which is the first item only while the list sits at its top.
        return ((TextView) list.getChildAt(row).findViewById(R.id.video_title_textView)).getText().toString();
    }

    /** Waits until the list shows the given rows, each with its thumbnail loaded in place of its shimmer. */
    private static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.video_thumbnail_imageView).getVisibility() != View.VISIBLE
                        || list.getChildAt(i).findViewById(R.id.video_thumbnail_shimmer).getVisibility() != View.GONE) {
                    return false;
                }
            }
            // The count is checked after the loop, so too many or too few rows keep the wait
            // going. With no rows the loop passes trivially, and only this count decides.
            return list.getChildCount() == rows;
        });
    }

    @Test
    public void firstPageListsTenVideosAndNextShowsTheLastPage() throws Exception {
        TopicActivity topic = startTopic(BASIC_JEE, "Basic JEE");
        assertEquals("Basic JEE", ((Toolbar) topic.findViewById(R.id.topicToolbar)).getTitle().toString());
        RecyclerView list = topic.findViewById(R.id.topic_videos_recycler_view);
        waitForRows(list, 10);
        // The expected key is the Base64 values from getObso and getObsol, each decoded and then
        // joined in that order.
        String key = new String(Base64.decode(topic.getObso(), Base64.DEFAULT)) + new String(Base64.decode(topic.getObsol(), Base64.DEFAULT));
        // The parameters must arrive in exactly this order. The empty pageToken is sent with no
        // value, which the server takes as offset 0.
        assertEquals("part=snippet&playlistId=" + BASIC_JEE + "&maxResults=10&key=" + key + "&pageToken=", server.lastQuery);
        assertEquals("Basic JEE 1: Sets and their types", title(list, 0));
        assertEquals(View.GONE, topic.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.GONE, topic.findViewById(R.id.errorLayout).getVisibility());
        View next = topic.findViewById(R.id.topicNextBtn);
        assertEquals(View.VISIBLE, next.getVisibility());

        NestedScrollView scroll = topic.findViewById(R.id.topicNestedScrollView);
        // The view is scrolled away from the top first, so the test can check below that the next
        // button brings it back.
        scroll.scrollTo(0, 500);
        assertTrue(scroll.getScrollY() > 0);
        next.performClick();
        waitForRows(list, 3);
        // For a 13-item playlist the first response had end = min(0 + 10, 13) = 10 < 13, so it
        // carried PAGE10. This request starts at item 10 and ends at min(20, 13) = 13, which gives
        // the 3 rows.
        assertTrue(server.lastQuery.endsWith("&pageToken=PAGE10"));
        assertEquals("Basic JEE 11: Logarithmic inequalities basics", title(list, 0));
        // Robolectric draws no frames, so the test runs the smooth scroll's frames itself
        waitFor(() -> {
            scroll.computeScroll();
            return scroll.getScrollY() == 0;
        });
        // The last response carried no nextPageToken, and the button is then INVISIBLE, which
        // keeps its space in the layout, rather than GONE.
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void unknownPlaylistAndNetworkFailureShowTheErrorLayout() throws Exception {
        // This id is absent from the server's data, so the app gets a 404 error body rather than
        // items.
        TopicActivity unknown = startTopic("PL-unknown", "Unknown");
        waitFor(() -> unknown.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.shimmer_view_container).getVisibility());
        // With the server down, the failure comes from the request itself rather than from an
        // error response; both paths must reach the error layout.
        setServerUp(false);
        try {
            TopicActivity offline = startTopic(BASIC_JEE, "Basic JEE");
            waitFor(() -> offline.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, offline.findViewById(R.id.shimmer_view_container).getVisibility());
        } finally {
            setServerUp(true);
        }
    }

    @Test
    public void rowOrFabPlaysItsVideo() throws Exception {
        // This playlist fits on one page of 3 items, so the next button is INVISIBLE from the
        // start.
        TopicActivity topic = startTopic("PL-a6vqF2iHKs4fKVwTzpn-ShWtPCV8QQu", "Vector");
        RecyclerView list = topic.findViewById(R.id.topic_videos_recycler_view);
        waitForRows(list, 3);
        assertEquals(View.INVISIBLE, topic.findViewById(R.id.topicNextBtn).getVisibility());
        // Row 1 is the second video. The floating button, clicked below, plays the first one
        // instead.
        list.getChildAt(1).performClick();
        Intent play = nextStarted();
        assertEquals(YoutubeVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vectorLs002", play.getStringExtra("videoId"));
        topic.findViewById(R.id.fab).performClick();
        assertEquals("vectorLs001", nextStarted().getStringExtra("videoId"));

        // The captured play intent is fed to a real activity build, so the player that its view
        // handed out can be read back.
        YoutubeVideoPlayActivity player = Robolectric.buildActivity(YoutubeVideoPlayActivity.class, play).setup().get();
        YouTubePlayer youTubePlayer = ((YouTubePlayerView) player.findViewById(R.id.youtubeVideoPlayer)).getPlayer();
        // These fields record what the activity asked the player for: the cued video, the style,
        // fullscreen and a call to play().
        assertEquals("vectorLs002", youTubePlayer.cuedVideoId);
        assertEquals(YouTubePlayer.PlayerStyle.DEFAULT, youTubePlayer.playerStyle);
        assertTrue(youTubePlayer.fullscreen);
        assertTrue(youTubePlayer.playing);
        // This is called directly because the view fails initialization only for a null or empty
        // key, which this setup doesn't give. The provider is passed as null.
        player.onInitializationFailure(null, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
