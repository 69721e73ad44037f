/* Stand-in for the YouTube Android Player API, which no registry here serves: a player that renders nothing and only keeps the cued video and the position. */
package com.google.android.youtube.player;

/**
 * Declares part of the library's player interface; PlayerStyle and ErrorReason here hold one
 * constant each, where the library's enums hold several.
 */
public interface YouTubePlayer {
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    enum PlayerStyle {MINIMAL}

    enum ErrorReason {UNKNOWN}

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason errorReason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    void cueVideo(String videoId);

    void play();

    void seekToMillis(int milliSeconds);

    int getCurrentTimeMillis();

    void setPlayerStyle(PlayerStyle style);

    void setFullscreen(boolean fullscreen);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);
}
