/*
 * Stand-in for the YouTube Android Player API's view, a renderer that can't be had here: it draws
 * nothing, and hands out a YouTubePlayer that keeps what it is told.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private YouTubePlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Fails only on a null or empty key and calls back at once, unlike the library, whose
        // callback comes later.
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
            return;
        }
        player = new YouTubePlayer();
        listener.onInitializationSuccess(this, player, false);
    }

    /** The player handed out by initialize, for a test to read back. */
    public YouTubePlayer getPlayer() {
        return player;
    }
}
