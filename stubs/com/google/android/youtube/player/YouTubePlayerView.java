/* Stand-in for the YouTube Android Player API, which no registry here serves: a player that renders nothing and only keeps the cued video and the position. */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * initialize hands the listener a player on the main looper. The player reports as a real one
 * would, later on the main looper: a cue reports loading and then loaded, the first play after a
 * cue reports the video started and playing, a later play only playing. The position is the one
 * seekToMillis set, plus the time played since.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Handler main = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        main.post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private boolean started;
        private long playingSince = -1;
        private int position;

        @Override
        public void cueVideo(String videoId) {
            started = false;
            playingSince = -1;
            position = 0;
            main.post(() -> {
                if (stateListener == null) return;
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            });
        }

        @Override
        public void play() {
            boolean first = !started;
            started = true;
            if (playingSince < 0) playingSince = SystemClock.uptimeMillis();
            main.post(() -> {
                if (first && stateListener != null) stateListener.onVideoStarted();
                if (playbackListener != null) playbackListener.onPlaying();
            });
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            position = milliSeconds;
            if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
            main.post(() -> {
                if (playbackListener != null) playbackListener.onSeekTo(milliSeconds);
            });
        }

        @Override
        public int getCurrentTimeMillis() {
            return position + (playingSince < 0 ? 0 : (int) (SystemClock.uptimeMillis() - playingSince));
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
