/*
 * Plays one audio recording in a dimmed dialog with no title. After show() has run onCreate and
 * bound the views, a caller passes a Record_Data or a File to play_rec_file. That method prepares
 * a MediaPlayer, sets the seek bar range to the duration in milliseconds and starts a 100 ms timer
 * that copies the player position to the seek bar and the elapsed-time label. Dragging the seek
 * bar stops the timer, seeks and then restarts it. The timer ends once onStop has released the
 * player and set it to null.
 */
package com.mivolor.karaoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.mivolor.karaoke.AdManager;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Record_Data;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.visualizer.LineBarVisualizer;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Player dialog for a recording, with a seek bar, elapsed and total time, and a native ad.
 * Playback resources are freed in onStop, however the dialog closes: Back, the close icon or a
 * dismiss.
 */
public class MediaPlay_Dialog extends Dialog {

    private final Context context;
    /**
     * Supplies the scaled font sizes for the labels through getFontSize.
     */
    private final Util util;

    // 음악 재생 관련 코드를 작성한 부분.
    private TemplateView adView;
    private TextView play_time_tv;
    private SeekBar play_seekBar;
    private TextView song_time_tv;

    /**
     * Minutes wrap at 60, so 3,725,000 ms (62 min 5 s) shows as "02:05".
     */
    private final DateFormat fmt_time = new SimpleDateFormat("mm:ss");
    {
        // Positions are durations, not times of day, so the device's zone must not shift them.
        fmt_time.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private ImageView play_iv;
    private MediaPlayer mediaPlayer;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * dialog, where the views can be touched.
     */
    private final Handler mHandler = new Handler();
    /**
     * The file's duration in milliseconds, which is also the seek bar's maximum.
     */
    private int soung_length;

    // Released in onStop
    private LineBarVisualizer lineBarVisualizer;
    /**
     * Stays -1 until a file is loaded, and after that holds the last position in milliseconds.
     */
    private int current_length = -1;
    private TextView song_title_tv;

    public MediaPlay_Dialog(Context c) {
        super(c);
        this.context = c;
        util = new Util(c);
    }

    @Override
    protected void onStop() {
        // Each release has its own try block, so a failure in the visualizer does not prevent the
        // player from being released.
        try {
            if (lineBarVisualizer != null) {
                lineBarVisualizer.setEnabled(false);
                lineBarVisualizer.release();
                lineBarVisualizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                mediaPlayer.reset();
                mediaPlayer.release();
                // Setting this to null makes mUpdateTimeTask skip its repost, which ends the timer
                // loop.
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dims the content behind the dialog to 80%, and the transparent background lets the
        // layout's own shape show.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.record_player_layout);

        lineBarVisualizer = findViewById(R.id.visualizer);
        lineBarVisualizer.setColor(Color.WHITE);
        lineBarVisualizer.setDensity(100);
        // This class never makes the visualizer visible, and it only releases it in onStop.
        lineBarVisualizer.setVisibility(View.GONE);

        song_title_tv = findViewById(R.id.title_tv);
        song_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(32));
        song_title_tv.setTextColor(Color.WHITE);

        play_time_tv = findViewById(R.id.play_time_tv);
        play_time_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(28));
        play_time_tv.setTextColor(Color.WHITE);

        song_time_tv = findViewById(R.id.song_time_tv);
        song_time_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(28));
        song_time_tv.setTextColor(Color.WHITE);

        play_seekBar = findViewById(R.id.play_seekBar);
        play_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the timer so that its updates do not move the thumb while the user drags
                // it.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Progress is in milliseconds because the max was set to the duration, so the
                    // value goes straight to seekTo.
                    current_length = seekBar.getProgress();
                    mediaPlayer.seekTo(current_length);

                    // Releasing the thumb also resumes playback if it was paused.
                    if (!mediaPlayer.isPlaying()) {
                        play_iv.setImageResource(R.drawable.pause_white_36dp);
                        mediaPlayer.start();
                    }

                    // Restarts the timer that was removed when the drag began.
                    updateProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView close_iv = findViewById(R.id.close_iv);
        // Goes through onBackPressed, so the close icon and the Back key end the dialog the same
        // way and both reach onStop.
        close_iv.setOnClickListener(view -> onBackPressed());

        play_iv = findViewById(R.id.play_iv);
        play_iv.setOnClickListener(view -> {
            try {
                // Before play_rec_file has run, mediaPlayer is null, and the catch swallows the
                // exception, so the tap does nothing.
                if (mediaPlayer.isPlaying()) {
                    play_iv.setImageResource(R.drawable.play_arrow_white_48dp);
                    mediaPlayer.pause();
                } else {
                    play_iv.setImageResource(R.drawable.pause_white_48dp);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        adView = findViewById(R.id.my_template);
        // Stays hidden until an ad arrives, so no empty frame appears.
        adView.setVisibility(View.GONE);
        loadAD();
    }

    private void loadAD() {
        // The ad unit id comes from the AdManager singleton.
        AdLoader.Builder builder = new AdLoader.Builder(context, AdManager.getInstance().getNativeAd());
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

            // Runs when a native ad has loaded, and only then is the template shown.
            adView.setVisibility(View.VISIBLE);
            adView.setStyles(styles);
            adView.setNativeAd(unifiedNativeAd);
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hide the ad view; no other ad is requested.
                adView.setVisibility(View.GONE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try{
                if (mediaPlayer != null) {
                    current_length = mediaPlayer.getCurrentPosition();
                    play_seekBar.setProgress(current_length);
                    play_time_tv.setText(fmt_time.format(new Date(current_length)));
                    // Reposts itself about every 100 ms while a player exists. After onStop the
                    // null check fails and the loop stops.
                    mHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Call this only after the dialog is shown, because the view fields are assigned in onCreate
     * and are null before that. A failure in prepare, such as a missing file, is caught and
     * logged, and the labels stay as they were.
     */
    public void play_rec_file(Record_Data rd) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(rd.getFileName());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() is synchronous, so getDuration below already returns the length.
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(mp -> mp.start());

            mediaPlayer.setOnCompletionListener(mp -> play_iv.setImageResource(R.drawable.play_arrow_white_48dp));

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> true);

            play_iv.setImageResource(R.drawable.pause_white_48dp);
            current_length=0;
            // format(0) treats the number as milliseconds since the epoch, which in UTC gives
            // "00:00".
            play_time_tv.setText(fmt_time.format(0));

            soung_length=mediaPlayer.getDuration();
            play_seekBar.setMax(soung_length);
            play_seekBar.setProgress(0);
            // Example: a 185,000 ms file sets the seek bar max to 185000 and shows "03:05".
            song_time_tv.setText(fmt_time.format(new Date(soung_length)));
            song_title_tv.setText(rd.getTitle());

            updateProgressBar();

        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as the Record_Data version, but plays from the file's path and uses
     * the file name as the title.
     */
    public void play_rec_file(File f) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(f.toString());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(mp -> mp.start());

            mediaPlayer.setOnCompletionListener(mp -> play_iv.setImageResource(R.drawable.play_arrow_white_48dp));

            mediaPlayer.setOnErrorListener((mp, what, extra) -> true);

            play_iv.setImageResource(R.drawable.pause_white_48dp);
            current_length=0;
            play_time_tv.setText(fmt_time.format(0));

            soung_length=mediaPlayer.getDuration();
            play_seekBar.setMax(soung_length);
            play_seekBar.setProgress(0);
            song_time_tv.setText(fmt_time.format(new Date(soung_length)));
            song_title_tv.setText(f.getName());

            updateProgressBar();

        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }
}
