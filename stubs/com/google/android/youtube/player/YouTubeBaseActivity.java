/* Stand-in for the YouTube Android Player API, which no registry here serves: a player that renders nothing and only keeps the cued video and the position. */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
