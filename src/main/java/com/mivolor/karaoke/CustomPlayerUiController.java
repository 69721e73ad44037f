/*
 * Attaches a YouTubePlayerTracker to the given player as a listener when constructed, so the
 * tracker receives the player's state events; the tracker field keeps it referenced for as long as
 * the controller lives.
 */
package com.mivolor.karaoke;

import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;

class CustomPlayerUiController {
    private final YouTubePlayerListener tracker;

    public CustomPlayerUiController(YouTubePlayer youTubePlayer, View playerUi) {
        tracker = new YouTubePlayerTracker();
        youTubePlayer.addListener(tracker);

        initViews(playerUi);
    }

    private void initViews(View playerUi) {

    }
}
