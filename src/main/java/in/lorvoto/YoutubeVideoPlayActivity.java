/*
 * Plays one video, whose ID comes from the launching intent, in a full-screen YouTube player view.
 * onCreate sets the font interceptor and layout, joins two Base64-decoded native strings into the
 * player key and initializes the view with this activity as listener. The library then calls
 * onInitializationSuccess, which cues the stored video ID and starts playback, or
 * onInitializationFailure, which shows a short toast.
 */
package in.lorvoto;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class YoutubeVideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{

    /**
     * Cut to 23 characters, the tag length limit Log had on older Android versions.
     */
    private static final String TAG = "YoutubeVideoPlayActivit";
    YouTubePlayerView mYoutubePlayerView;
    /**
     * Read in onCreate and used in onInitializationSuccess, so it must be set before the player
     * finishes initializing.
     */
    String mCurrentVideoId;

    static {
        // Must run before getObso and getObsol are called in onCreate.
        System.loadLibrary("random");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/GoogleSans.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_youtube_video_play);
        // First part of the player key; it is joined with the second part before initialize.
        String temp_unob = new String(Base64.decode(getObso(),Base64.DEFAULT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // let the window extend beyond the screen bounds
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }


        //getting the videoID
        mCurrentVideoId = getIntent().getStringExtra("videoId");
        // Second part of the key. The video ID read just above is null if the intent lacks the
        // extra, and it is passed on unchanged to cueVideo.
        String temp_key = new String(Base64.decode(getObsol(),Base64.DEFAULT));

        mYoutubePlayerView = findViewById(R.id.youtubeVideoPlayer);
        Log.d(TAG, "onCreate: "+mCurrentVideoId);
        //initializing the player
        mYoutubePlayerView.initialize(temp_unob+temp_key,this);

    }

    public native String getObso();
    public native String getObsol();

    @Override
    protected void onStop() {
        // Only delegates to the superclass; no player state is saved or released here.
        super.onStop();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // loading the video
        player.cueVideo(mCurrentVideoId);
        // cueVideo above only loads the video without starting it; the style and full-screen
        // settings are applied before play() at the end starts it.
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        player.setFullscreen(true);
        //listening the Playback
        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onBuffering(boolean b) {
            }

            @Override
            public void onSeekTo(int i) {
            }
        });
        // Both listeners have empty bodies, so their events arrive but change nothing.
        player.setPlaylistEventListener(new YouTubePlayer.PlaylistEventListener() {
            @Override
            public void onPrevious() {
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onPlaylistEnded() {
            }
        });
        // Starts the cued video; without this call the player would stay at the cued state.
        player.play();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Every initialization error, whatever youTubeInitializationResult reports, gets the same
        // short toast, and the screen stays open.
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
    }
}
