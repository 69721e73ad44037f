/*
 * Plays back a just-recorded file whose path and display name arrive as the intent extras
 * "saved_rec_file" and "saved_file_name". The user can keep it under a timestamped name in the
 * app's record folder or drop the choice, and the caller learns which through setResult. onCreate
 * wires the controls and calls play_rec_file, which builds the MediaPlayer. After that,
 * mUpdateTimeTask polls the position every 100 ms through mHandler to move the seek bar and time
 * label. Keeping is a rename of saved_rec_file, while cancel and the dialog's No leave the file
 * where it is and return RESULT_CANCELED. Each exit calls releasePlayer first, and onDestroy calls
 * it again.
 */
package com.mivolor.karaoke.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.mivolor.karaoke.AdManager;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PlayMySongActivity extends FragmentActivity {

    private Myapp myapp;
    private Util util;

    private MediaPlayer mediaPlayer;

    private ImageView play_iv;
    private TextView play_time_tv, song_time_tv, song_title_tv;
    private SeekBar play_seekBar;
    /**
     * Track length in milliseconds from getDuration, used as the seek bar maximum so that progress
     * values are positions in milliseconds.
     */
    private int soung_length;

    private String saved_rec_file, file_name, saved_file_name;
    /**
     * Formats millisecond positions as minutes and seconds, for example 83500 becomes "01:23".
     */
    private final DateFormat fmt_time = new SimpleDateFormat("mm:ss");
    {
        // Positions are durations, not times of day, so the device's zone must not shift them.
        fmt_time.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Created while the activity is constructed on the main thread, so the posted update task runs
     * where it may touch views.
     */
    private final Handler mHandler = new Handler();
    /**
     * Last known position in milliseconds: -1 until play_rec_file sets it to 0, then updated by
     * the poll task and by the seek bar when a drag ends.
     */
    private int current_length = -1;

    /**
     * super is not called, so Back does not close the screen by itself; it stops playback and
     * opens the save dialog, and only that dialog's buttons finish the activity.
     */
    @Override
    public void onBackPressed() {
        releasePlayer();

        try {
            /* 녹음된 파일을 저장할 것인지 여부를 검사한다. */
            Save_Recording_File();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only if playing, then resets and releases. Setting the field to null makes later calls
     * from Back, cancel, save and onDestroy do nothing, and it also ends the poll loop in
     * mUpdateTimeTask.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();

                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /* 녹음 관련 */
    private void Save_Recording_File() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayMySongActivity.this);
            builder.setTitle(R.string.save_file_title);
            builder.setMessage(getString(R.string.save_recording_file));

            final EditText inputFileName = new EditText(PlayMySongActivity.this);
            inputFileName.setSingleLine();
            inputFileName.setText(saved_file_name);
            // Places the cursor after the prefilled name so typing appends to it.
            inputFileName.setSelection(saved_file_name.length());

            FrameLayout container = new FrameLayout(PlayMySongActivity.this);
            FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only a left margin is set; the field still spans the full width.
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            inputFileName.setLayoutParams(params);
            container.addView(inputFileName);
            builder.setView(container);

            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                try {
                    String s = inputFileName.getText().toString();

                    // An empty entry does nothing here; the dialog closes as AlertDialog buttons
                    // do, and the screen stays open with the player already released.
                    if (s.length() > 0) {
                        // Save Recoding File
                        SimpleDateFormat date = new SimpleDateFormat("MMddHHmm");
                        String currentDate = date.format(new Date());
                        util.Debug_print("save file: " + s);
                        // Slashes are removed before trimming, so "my/song " becomes "mysong" and
                        // the name cannot add a folder level under record_folder.
                        file_name = s.replaceAll("/", "").trim();
                        File newFile = new File(myapp.record_folder, file_name + "_" + currentDate + ".m4a");
                        File oldFile = new File(saved_rec_file);

                        util.Debug_print("save file: " + saved_rec_file + " " + newFile);
                        // If the rename fails, no result is set and the activity stays open.
                        if (oldFile.renameTo(newFile)) {
                            /* 파일이름을 보내준다. */
                            Intent intent = new Intent();
                            intent.putExtra("file_name", file_name);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
            });
            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                try {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                } catch (Exception e) { e.printStackTrace(); }
            });

            AlertDialog dialog = builder.create();
            // Asks for the keyboard to open together with the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();

            // The dialog window is moved to the bottom and its dimming is cleared, so the player
            // screen stays visible above the keyboard.
            Window window = dialog.getWindow();
            @SuppressLint("RtlHardcoded") WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        } catch (Exception e) { e.printStackTrace(); }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys then adjust the music stream that the player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.play_mysong);

        try {
            myapp = (Myapp) getApplicationContext();
            util = new Util(this);

            Intent intent = getIntent();

            saved_file_name = intent.getStringExtra("saved_file_name") ;
            // new File(null) below throws NullPointerException, so without this extra nothing
            // plays.
            saved_rec_file = intent.getStringExtra("saved_rec_file") ;

            // Leaves the recording untouched and returns RESULT_CANCELED with an empty intent.
            findViewById(R.id.cancel).setOnClickListener(v -> {
                releasePlayer();
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
            });
            // Keeps the incoming name unchanged and adds seconds to the stamp, for example
            // "0703140512". The "file_name" extra carries that name, as the dialog's Yes button
            // sends the one typed there.
            findViewById(R.id.save).setOnClickListener(v -> {
                releasePlayer();
                file_name = saved_file_name;
                // Save Recoding File
                SimpleDateFormat date = new SimpleDateFormat("MMddHHmmss");
                String currentDate = date.format(new Date());
                File newFile = new File(myapp.record_folder, saved_file_name + "_" + currentDate + ".m4a");
                File oldFile = new File(saved_rec_file);

                util.Debug_print("save file: " + saved_rec_file + " " + newFile);
                // If the rename fails, nothing is reported and the screen stays open even though
                // playback has already been released.
                if (oldFile.renameTo(newFile)) {
                    /* 파일이름을 보내준다. */
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("file_name", file_name);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });

            song_title_tv = findViewById(R.id.title_tv);
            song_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(32));
            song_title_tv.setTextColor(Color.WHITE);
            song_title_tv.setText(saved_file_name);

            play_time_tv = findViewById(R.id.play_time_tv);
            play_time_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(28));
            play_time_tv.setTextColor(Color.WHITE);

            song_time_tv = findViewById(R.id.song_time_tv);
            song_time_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(28));
            song_time_tv.setTextColor(Color.WHITE);

            play_seekBar = findViewById(R.id.play_seekBar);

            /* 탐색바 시크 이벤트 */
            play_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the poll task while the thumb is dragged so it does not pull the thumb
                    // back to the playing position.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        // Progress is in milliseconds because the maximum is the duration, so it
                        // can go straight to seekTo.
                        current_length = seekBar.getProgress();
                        mediaPlayer.seekTo(current_length);
                        if(!mediaPlayer.isPlaying()){
                            play_iv.setImageResource(R.drawable.pause_white_36dp);
                            mediaPlayer.start();
                        }
                        // Restarts the single poll chain that onStartTrackingTouch removed.
                        updateProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
            });

            play_iv = findViewById(R.id.play_iv);

            /* 플레이어 버튼 이벤트 */
            play_iv.setOnClickListener(view -> {
                try {
                    if (mediaPlayer.isPlaying()) {
                        play_iv.setImageResource(R.drawable.play_arrow_white_48dp);
                        mediaPlayer.pause();
                    } else {
                        play_iv.setImageResource(R.drawable.pause_white_48dp);
                        mediaPlayer.start();
                    }
                } catch (Exception e) { e.printStackTrace(); }
            });

            TemplateView mTemplate = findViewById(R.id.my_template);
            // Stays hidden unless an ad actually loads.
            mTemplate.setVisibility(View.GONE);
            adLoad(mTemplate);

            // Starts playback as soon as the screen is built.
            play_rec_file(new File(saved_rec_file));

        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onDestroy() {
        // A screen closed any other way than Back, cancel or save still stops and frees the player.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Requests one native ad for the unit id AdManager supplies; when it arrives, the template is
     * shown with default styling.
     */
    private void adLoad(TemplateView mTemplate) {
        AdLoader adLoader = new AdLoader.Builder(PlayMySongActivity.this, AdManager.getInstance().getNativeAd())
            .forUnifiedNativeAd(native_ad -> {
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                mTemplate.setVisibility(View.VISIBLE);
                mTemplate.setStyles(styles);
                mTemplate.setNativeAd(native_ad);
            })
            .withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The template stays hidden; no other ad is requested.
                    mTemplate.setVisibility(View.GONE);
                }
            })
            .withNativeAdOptions(new NativeAdOptions.Builder()
                .build())
            .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void updateProgressBar() {
        // The first tick runs 100 ms later, and each tick reposts itself.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (mediaPlayer != null) {
                    // Reposting stops once mediaPlayer is null, so releasing the player ends the
                    // loop.
                    current_length = mediaPlayer.getCurrentPosition();
                    play_seekBar.setProgress(current_length);
                    play_time_tv.setText(fmt_time.format(new Date(current_length)));
                    mHandler.postDelayed(this, 100);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    public void play_rec_file(File file) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.toString());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare is synchronous, so getDuration below already returns the real length.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
            mediaPlayer.setOnCompletionListener(mp -> play_iv.setImageResource(R.drawable.play_arrow_white_48dp));
            // Returning true marks an error as handled, so MediaPlayer does not then call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> true);

            play_iv.setImageResource(R.drawable.pause_white_48dp);
            current_length = 0;
            // An int goes to DateFormat.format(Object), which reads a Number as milliseconds, so 0
            // shows "00:00".
            play_time_tv.setText(fmt_time.format(current_length));

            //--- Last Position
            soung_length = mediaPlayer.getDuration();
            play_seekBar.setMax(soung_length);
            play_seekBar.setProgress(0);
            song_time_tv.setText(fmt_time.format(new Date(soung_length)));

            updateProgressBar();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }
}
