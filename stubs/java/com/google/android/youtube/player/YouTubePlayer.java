/*
 * Stand-in for the YouTube Android Player API's player, a renderer that can't be had here: it
 * plays nothing, and keeps the cued video, style, fullscreen and whether it was told to play.
 */
package com.google.android.youtube.player;

public class YouTubePlayer {
    public String cuedVideoId;
    public PlayerStyle playerStyle;
    public boolean fullscreen;
    public boolean playing;
    private PlaybackEventListener playbackEventListener;

    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
        playing = false;
    }

    public void setPlayerStyle(PlayerStyle style) {
        playerStyle = style;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }

    /** Nothing plays a playlist here, so its listener is never called. */
    public void setPlaylistEventListener(PlaylistEventListener listener) {
    }

    public void play() {
        playing = true;
        if (playbackEventListener != null) {
            // Here onPlaying is called at once inside play(), whereas the library calls it when
            // playback actually starts.
            playbackEventListener.onPlaying();
        }
    }

    public enum PlayerStyle {
        /**
         * Only DEFAULT here; the library also has MINIMAL and CHROMELESS.
         */
        DEFAULT
    }

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    public interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }
}
