/*
 * Plays one YouTube video, whose id and title arrive as intent extras, and records the microphone
 * to an m4a file while the user sings along. onCreate chooses the layout from myapp.portrait, and
 * Draw_UI wires the buttons and starts player initialization; onInitializationSuccess then cues
 * the video and installs the listeners. The record button switches is_recording: startRecording
 * writes to a temp file and starts a 100 ms tick loop for the timer and visualizer, while
 * stopRecording followed by Save_Recording_File renames the temp file to a chosen name. The play,
 * edit, share and delete actions then work on saved_rec_file. Rotation restarts the activity with
 * the same extras.
 */
package com.mivolor.karaoke;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.mivolor.karaoke.dialog.MediaPlay_Dialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class YouTubePlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * Request code given to getErrorDialog; onActivityResult matches it to retry initialization
     * after the recovery dialog closes.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * Back is refused while is_recording is set, so the screen cannot be left by this route during
     * a take; the toast asks the user to stop first.
     */
    @Override
    public void onBackPressed() {
        try {
            util.Debug_print("onBackPressed: " + is_recording);
            if (is_recording) {
                Toast.makeText(YouTubePlayActivity.this, getString(R.string.stop_recording), Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // playerPosition is nonzero only after playback has started or onPause has stored a
            // position, so a freshly loaded video is not seeked.
            if (playerPosition != 0) {
                if (youtubeplayer != null) {
                    youtubeplayer.seekToMillis(playerPosition);
                    youtubeplayer.play();
                }
            }
            // onPause may have cleared is_recording, so the record icon is reset here to match.
            if (!is_recording) {
                recording_bt.setImageResource(R.drawable.record_bt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Position in milliseconds, read back by onResume to continue from the same point.
            if (youtubeplayer != null) {
                playerPosition = youtubeplayer.getCurrentTimeMillis();
            }
            // Leaving the screen ends the take without the save dialog. The temp file stays on
            // disk and is overwritten by the next recording. is_recording is cleared here, so
            // onResume restores the record icon, and the timer stops with the take.
            if (is_recording) {
                // Removing the tick first means no further tick runs against the recorder being
                // released below.
                mHandler.removeCallbacks(mTickExecutor);
                if (mRecorder != null) {
                    /*
                     * stop recording and free up resources
                     */
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                    is_recording = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in onCreate and used for debug printing, font sizes, favourites and sharing.
     */
    private Util util;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
            // Expects the application object to be Myapp; its portrait, serverKey, record_folder,
            // sel_youtube and debug fields are read throughout.
            myapp = (Myapp) getApplicationContext();
            util = new Util(this);

            // The portrait layout carries extra views (timer, title, edit, share, delete, how-to
            // text) that Draw_UI looks up only in portrait, so those fields stay null in
            // landscape.
            if (myapp.portrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.youtube_play);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setContentView(R.layout.youtube_play_land);
            }

            Draw_UI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Myapp myapp;
    /**
     * Starts false on every Draw_UI, so the heart icon always starts in its "not favourite" state.
     */
    private boolean add_favorite;
    private ImageView favorite_bt;
    private void Draw_UI() {
        try {
            // desc_num picks the how-to hint: 0 before playback, then raised when the video starts
            // and again when a take starts; Clear_REC_UI sets it back to 0.
            desc_num = 0;
            add_favorite = false;

            YouTubePlayerView youtubeview = findViewById(R.id.youtubeplayer);
            // Initialization is asynchronous; the result comes back through
            // onInitializationSuccess or onInitializationFailure on this activity.
            youtubeview.initialize(myapp.serverKey, this);

            recording_bt = findViewById(R.id.recording_bt);
            recording_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips before acting, so startRecording runs with is_recording
                    // already true and clears it again if prepare fails. On stop,
                    // stopRecording(true) keeps the temp file so the save dialog can decide its
                    // fate.
                    is_recording = !is_recording;
                    if (is_recording) {
                        recording_bt.setImageResource(R.drawable.record_stop_bt);
                        startRecording();
                    } else {
                        recording_bt.setImageResource(R.drawable.record_bt);
                        stopRecording(true);
                        Save_Recording_File();
                    }
                }
            });

            record_ll = findViewById(R.id.record_ll);
            visualizerView = findViewById(R.id.visualizer);
            record_play_ll = findViewById(R.id.record_play_ll);

            // These views exist only in the portrait layout.
            if (myapp.portrait) {
                timer_tv = findViewById(R.id.timer_tv);
                timer_tv.setTextSize(util.getFontSize(60));
                if (myapp.debug) {
                    timer_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
                rec_title = findViewById(R.id.title);
                rec_title.setTextSize(util.getFontSize(32));

                ImageView edit_iv = findViewById(R.id.edit_iv);
                edit_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // saved_file_name is the name from the last confirmed save and stays
                            // null until one happens.
                            edit_Rec_Filename(saved_file_name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                ImageView share_iv = findViewById(R.id.share_iv);
                share_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Shares the file produced by the last save.
                            util.Share_RecordingFile(YouTubePlayActivity.this, saved_rec_file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                ImageView delete_iv = findViewById(R.id.delete_iv);
                delete_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            show_delete_Dialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            /* set normal ui */
            record_ll.setVisibility(View.VISIBLE);

            // The recording panel (record_ll) and the playback panel (record_play_ll) swap
            // visibility: playback shows after a save and recording shows again on delete or a new
            // take.
            ImageView record_play_iv = findViewById(R.id.record_play_iv);
            record_play_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Play_RecordingFile();
                }
            });
            record_play_ll.setVisibility(View.GONE);

            favorite_bt = findViewById(R.id.favorite_bt);
            favorite_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state and adds or removes myapp.sel_youtube through util.
                    add_favorite = !add_favorite;
                    if (add_favorite) {
                        favorite_bt.setImageResource(R.drawable.ic_favorite_black_24dp);
                        util.Add_Favorite(myapp.sel_youtube);
                    } else {
                        favorite_bt.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                        util.remove_Favorite(myapp.sel_youtube);
                    }
                }
            });
            // Kept hidden until onInitializationSuccess, which shows it unless the "from" extra is
            // "Favorite".
            favorite_bt.setVisibility(View.GONE);
            if (myapp.portrait) {
                howto_num_tv = findViewById(R.id.howto_num_tv);
                howto_num_tv.setTextSize(util.getFontSize(34));

                howto_desc_tv = findViewById(R.id.howto_desc_tv);
                howto_desc_tv.setTextSize(util.getFontSize(34));
                // With desc_num 0 this shows hint number 1.
                How_to_Record();
            }

            ImageView rotate_bt = findViewById(R.id.rotate_bt);
            rotate_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is_recording) {
                        Toast.makeText(YouTubePlayActivity.this, getString(R.string.stop_recording), Toast.LENGTH_LONG).show();
                    } else {
                        // The flipped flag is read by the restarted activity's onCreate to choose
                        // the orientation and layout.
                        myapp.portrait = !myapp.portrait;
                        Change_Screen_Orientation();
                    }
                }
            });

            // Same rule as onBackPressed: leaving is refused during a take.
            ImageView back = findViewById(R.id.back_bt);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is_recording) {
                        Toast.makeText(YouTubePlayActivity.this, getString(R.string.stop_recording), Toast.LENGTH_LONG).show();
                    } else {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while building the screen closes it.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried whatever resultCode the recovery dialog returned.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            /*
             » attempt to initialize the YouTubePlayer
             » on failure to display a dialog prompting the user to install/update/enable the Google Play services
             » and ultimately attempt to initialize it again.
             */
            getYouTubePlayerProvider().initialize(myapp.serverKey, this);
        }
    }

    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The same view used in Draw_UI, which serves as the YouTubePlayer.Provider.
        return (YouTubePlayerView) findViewById(R.id.youtubeplayer);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // For recoverable errors the library's dialog is shown, and its result returns to
        // onActivityResult under RECOVERY_DIALOG_REQUEST. Other errors only get a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, getString(R.string.error_player), Toast.LENGTH_LONG).show();
        }
    }

    private YouTubePlayer youtubeplayer;
    private String youtube_ID;
    private String title_full;
    private String song_title;
    private int playerPosition;
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // All setup below runs only when the player was freshly initialized, not when it restored
        // its own state.
        if (!wasRestored) {
            /*
             loadVideo() will auto play video
             cueVideo() method (cues it) and then requires the user to start video playback
             */
            try {
                youtubeplayer = player;

                Intent intent = getIntent();
                // The "from" extra is expected to be present; if it is absent, equals throws and
                // the catch skips the rest of this setup.
                youtube_ID = intent.getStringExtra("id");
                title_full = intent.getStringExtra("title");
                String from = intent.getStringExtra("from");
                util.Debug_print("onInitializationSuccess: from: " + from);
                if (from.equals("Favorite")) {
                    favorite_bt.setVisibility(View.GONE);
                } else {
                    favorite_bt.setVisibility(View.VISIBLE);
                }

                // Sets song_title, which becomes the default name in the save dialog.
                make_title(title_full);
                // The video is only cued; playback begins when the user starts it, and
                // onVideoStarted then calls play.
                youtubeplayer.cueVideo(youtube_ID);

                youtubeplayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                youtubeplayer.setFullscreen(false);

                youtubeplayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {
                    }
                    @Override
                    public void onLoaded(String videoId) {
                        // Resetting on load stops onResume from seeking into a video that has just
                        // loaded.
                        playerPosition = 0;
                    }
                    @Override
                    public void onAdStarted() {
                    }
                    @Override
                    public void onVideoStarted() {
                        try {
                            if (myapp.portrait) {
                                // In portrait, each video start advances the hint by one step.
                                desc_num++;
                                How_to_Record();
                            }
                            // A nonzero value marks playback as started; onPause overwrites it
                            // with the real position before onResume reads it.
                            playerPosition = 3;
                            youtubeplayer.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onVideoEnded() {
                        try {
                            // Reaching the end of the video ends a take the same way pressing stop
                            // does.
                            Video_Ended();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {
                        // Player errors are only logged.
                        util.Debug_print("onError: " + errorReason);
                    }
                });

                // The playback events are only logged.
                youtubeplayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                    @Override
                    public void onPlaying() {
                        util.Debug_print("onPlaying -------------");
                    }
                    @Override
                    public void onPaused() {
                        util.Debug_print("onPaused -------------");
                    }
                    @Override
                    public void onStopped() {
                        util.Debug_print("onStopped -------------");
                    }
                    @Override
                    public void onBuffering(boolean b) {
                    }
                    @Override
                    public void onSeekTo(int time) {
                        util.Debug_print("onSeekTo ----------: " + time);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a non-dismissable player dialog for saved_rec_file. The window is sized to full width
     * after show() so that this size is the one applied.
     */
    private void Play_RecordingFile() {
        try {
            MediaPlay_Dialog dialog = new MediaPlay_Dialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.play_rec_file(saved_rec_file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts this activity with the same id and title, then finishes the current one. The "from"
     * extra is always "Karaoke" here, so the favourite button shows after rotation.
     */
    private void Change_Screen_Orientation() {
        try {
            Intent intent = new Intent(this, YouTubePlayActivity.class);
            intent.putExtra("id", youtube_ID);
            intent.putExtra("title", title_full);
            intent.putExtra("from", "Karaoke");
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView howto_num_tv, howto_desc_tv;
    private int desc_num;
    /**
     * Shows desc_num + 1 as the step number; for example desc_num 1 shows "2" with record_desc_2.
     * Values outside 0 to 2 change only the number and keep the previous text.
     */
    @SuppressLint("SetTextI18n")
    private void How_to_Record() {
        try {
            howto_num_tv.setText((desc_num + 1) + "");
            switch (desc_num) {
                case 0:
                    howto_desc_tv.setText(getString(R.string.record_desc_1));
                    break;
                case 1:
                    howto_desc_tv.setText(getString(R.string.record_desc_2));
                    break;
                case 2:
                    howto_desc_tv.setText(getString(R.string.record_desc_3));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************************************************************************
     * record related
     ************************************************************************************/
    private String saved_file_name;
    /**
     * True from a record tap until stop, a prepare failure, the video's end, or onPause with an
     * active recorder.
     */
    private boolean is_recording;
    private ImageView recording_bt;
    private RecorderVisualizerView visualizerView;
    private TextView timer_tv, rec_title;
    private LinearLayout record_ll, record_play_ll;

    /**
     * Resets the timer text, the visualizer and, in portrait, the hint back to step 1. Called
     * after a take is saved or discarded.
     */
    private void Clear_REC_UI() {
        try {
            if (timer_tv != null) {
                timer_tv.setText("");
            }
            if (visualizerView != null) {
                visualizerView.clear();
                visualizerView.invalidate();
            }
            if (myapp.portrait) {
                desc_num = 0;
                How_to_Record();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a take is running, it is stopped and the save dialog opens, matching the stop path of the
     * record button.
     */
    private void Video_Ended() {
        try {
            if (is_recording) {
                recording_bt.setImageResource(R.drawable.record_bt);
                stopRecording(true);
                Save_Recording_File();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips a bracketed prefix and a trailing marker from the video title. For "[123] My Song (KY
     * 4567)", start_index is 4 + 1 = 5 and find_lastIndex gives 14, so substring(5, 14) trimmed is
     * "My Song". Slashes become spaces because the result is used as a file name. If the marker
     * comes before ']', substring throws and song_title keeps its previous value.
     */
    private void make_title(String title) {
        try {
            // get index youtube title
            int start_index = title.indexOf(']') + 1;
            int last_index = find_lastIndex(title);
            if (start_index != last_index) {
                song_title = title.substring(start_index, last_index).trim();
                song_title = song_title.replaceAll("/", " ");
            } else {
                song_title = title;
            }
            util.Debug_print("make_title: " + song_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Markers are checked in the order "(KY", "/ TJ", "(Karaoke"; the first one present wins, and
     * its last occurrence is used. With none present the full length is returned, so nothing is
     * cut from the end.
     */
    private int find_lastIndex(String title) {
        if (title.contains("(KY")) {
            return title.lastIndexOf("(KY");

        } else if (title.contains("/ TJ")) {
            return title.lastIndexOf("/ TJ");

        } else if (title.contains("(Karaoke")) {
            return title.lastIndexOf("(Karaoke");
        }
        return title.length();
    }

    private MediaRecorder mRecorder;
    private File mOutputFile;
    /**
     * elapsedRealtime at the start of a take, and 0 when no take is running.
     */
    private long mStartTime = 0;
    /**
     * A ring of the last 100 amplitude samples; at one sample per 100 ms tick it spans about ten
     * seconds.
     */
    private final int[] amplitudes = new int[100];
    private int amplitudeIndex = 0;
    private void startRecording() {
        try {
            util.Debug_print("startRecording");
            try {
                // A new take brings back the recording panel and hides playback of the previous
                // file.
                if (record_play_ll.getVisibility() == View.VISIBLE) {
                    record_play_ll.setVisibility(View.GONE);
                }

                if (record_ll.getVisibility() == View.GONE) {
                    record_ll.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mRecorder = new MediaRecorder();
            // MediaRecorder needs source, then format, then encoder, then output file before
            // prepare(); the setting is AAC in MPEG-4 at 44.1 kHz and 128 kbps.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(128000);

            // Every take writes to the same temp name, so an unsaved earlier take is overwritten;
            // saving renames it away.
            mOutputFile = new File(myapp.record_folder, "temp.m4a");   //---- KARAOKE--- save to karaoke directory
            util.Debug_print("mOutputFile: " + mOutputFile);
            mRecorder.setOutputFile(mOutputFile.getAbsolutePath());

            try {
                // When prepare() fails, the recorder is freed and the screen goes back to not
                // recording. The tick loop is started only after start() succeeds.
                mRecorder.prepare();
                mRecorder.start();

                mStartTime = SystemClock.elapsedRealtime();
                // The first tick comes after 100 ms, and each tick then schedules the next.
                mHandler.postDelayed(mTickExecutor, 100);
                util.Debug_print("started recording to " + mOutputFile.getAbsolutePath());
            } catch (IOException e) {
                util.Debug_print("prepare() failed " + e.getMessage());
                mRecorder.release();
                mRecorder = null;
                is_recording = false;
                recording_bt.setImageResource(R.drawable.record_bt);
                return;
            }

            // In portrait, starting a take advances the hint one more step.
            if (myapp.portrait) {
                desc_num++;
                How_to_Record();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecording(boolean saveFile) {
        try {
            // Re-cues the video, which halts playback and readies it from the beginning for the
            // next take.
            youtubeplayer.cueVideo(youtube_ID);
            /*
             * stop recording and free up resources
             */
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            is_recording = false;

            mStartTime = 0;
            mHandler.removeCallbacks(mTickExecutor);
            // Both callers here pass true, so the temp file is kept for the save dialog.
            if (!saveFile && mOutputFile != null) {
                // delete file
                //noinspection ResultOfMethodCallIgnored
                mOutputFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file from the last confirmed save; play, share, rename and delete all act on it.
     */
    private File saved_rec_file;
    /**
     * Asks for a name, prefilled with song_title. Yes with a non-empty name moves the temp file
     * into record_folder as name.m4a. Yes with an empty name changes nothing and leaves the temp
     * file in place. No deletes the temp file.
     */
    private void Save_Recording_File() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.save_file_title);
            builder.setMessage(getString(R.string.save_recording_file));

            final EditText input = new EditText(this);
            input.setSingleLine();
            input.setText(song_title);
            // Puts the cursor after the prefilled name.
            input.setSelection(song_title.length());

            FrameLayout container = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            input.setLayoutParams(params);
            container.addView(input);
            builder.setView(container);

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        String name = input.getText().toString();
                        if (name.length() > 0) {
                            util.Debug_print("save file: " + name);
                            saved_file_name = name;
                            saved_rec_file = new File(myapp.record_folder, saved_file_name + ".m4a");
                            util.Debug_print("save file: " + saved_rec_file.toString());

                            // fall back to a time-stamped name if that name is taken or the
                            // rename fails
                            if (saved_rec_file.exists() || !mOutputFile.renameTo(saved_rec_file)) {
                                // The pattern gives two digits each for year, month, day, hour,
                                // minute and second, so fallback names differ from one second to
                                // the next. The result of this second rename is not checked.
                                String timeStamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
                                File tmp_file = new File(myapp.record_folder, "Song_" + timeStamp + ".m4a");
                                mOutputFile.renameTo(tmp_file);
                                saved_rec_file = tmp_file;
                            }

                            // After a save, the UI is reset and the panels swap to playback; the
                            // title label shows the typed name.
                            Clear_REC_UI();
                            if (myapp.portrait) {
                                rec_title.setText(name);
                            }
                            record_ll.setVisibility(View.GONE);
                            record_play_ll.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Discarding removes the temp file and resets the recording UI.
                        mOutputFile.delete();
                        Clear_REC_UI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the main thread, so ticks run there and can update views
     * directly.
     */
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself every 100 ms; the loop ends only through removeCallbacks in stopRecording or
     * onPause.
     */
    private final Runnable mTickExecutor = new Runnable() {
        @Override
        public void run() {
            tick();
            mHandler.postDelayed(mTickExecutor, 100);
        }
    };

    @SuppressLint("SetTextI18n")
    private void tick() {
        try {
            // Milliseconds since start; mStartTime is set before the first tick is posted.
            long time = (mStartTime < 0) ? 0 : (SystemClock.elapsedRealtime() - mStartTime);

            int minutes = (int) (time / 1000 / 60);
            // The last field counts tenths of a second. For example, 75,430 ms
            // gives minutes 1, seconds 75 % 60 = 15 and tenths 754 % 10 = 4, shown as "1:15.4".
            // Seconds below 10 get a leading zero, minutes never do.
            int seconds = (int) (time / 1000) % 60;
            int tenths = (int) (time / 100) % 10;
            if (timer_tv != null) {
                timer_tv.setText(minutes+":"+(seconds < 10 ? "0"+seconds: seconds)+"."+tenths);
            }

            if (mRecorder != null) {
                // getMaxAmplitude returns the peak since the previous call, so each sample covers
                // about one 100 ms tick; it is scaled by 0.9 for the visualizer.
                amplitudes[amplitudeIndex] = mRecorder.getMaxAmplitude();
                visualizerView.addAmplitude(amplitudes[amplitudeIndex] * 0.9f);
                visualizerView.invalidate();

                // Wraps after index 99 back to 0, overwriting the oldest sample.
                if (amplitudeIndex >= amplitudes.length - 1) {
                    amplitudeIndex = 0;
                } else {
                    amplitudeIndex++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the saved recording. A null filename makes length() throw, and the catch skips
     * showing the dialog.
     */
    private void edit_Rec_Filename(String filename) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.edit_file_title);
            builder.setMessage(getString(R.string.edit_recording_file));

            final EditText input = new EditText(this);
            input.setSingleLine();
            input.setText(filename);
            input.setSelection(filename.length());

            FrameLayout container = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            input.setLayoutParams(params);
            container.addView(input);
            builder.setView(container);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        String name = input.getText().toString();
                        if (name.length() > 0) {
                            // rename file
                            File tmp_file = new File(myapp.record_folder, name + ".m4a");
                            util.Debug_print("edit file: " + saved_rec_file.toString() + " " + tmp_file.toString());
                            // On a failed rename, or a name another recording has, the file,
                            // the stored name and the title label keep their old values and
                            // only a toast is shown.
                            if (!tmp_file.exists() && saved_rec_file.renameTo(tmp_file)) {
                                saved_rec_file = tmp_file;
                                saved_file_name = name;
                                // rec_title exists only in portrait, which is the only layout that
                                // has the edit button.
                                rec_title.setText(saved_file_name);
                            } else {
                                Toast.makeText(YouTubePlayActivity.this, getString(R.string.fail_edit_name), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Cancelling leaves the file and name unchanged.
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    /*
                      Canceled.
                    */
                }
            });
            builder.create().show();
            // Opens the soft keyboard so the prefilled name can be edited right away; it closes
            // with the dialog.
            Objects.requireNonNull((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before deleting saved_rec_file. The dialog cannot be cancelled, so only Yes or No
     * closes it.
     */
    private void show_delete_Dialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getText(R.string.delete).toString());
            builder.setMessage(getText(R.string.delete_message).toString());
            builder.setPositiveButton(getText(R.string.yes).toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // Only a successful delete swaps the panels back to recording; on failure
                        // the screen stays as it is.
                        if (saved_rec_file.delete()) {
                            if (record_play_ll.getVisibility() == View.VISIBLE) {
                                record_play_ll.setVisibility(View.GONE);
                            }

                            if (record_ll.getVisibility() == View.GONE) {
                                record_ll.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton(getText(R.string.no).toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
