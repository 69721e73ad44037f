/*
 * Reads the recording's length, lets two millisecond seek bars choose a start and an end that
 * cannot cross, and on save copies the compressed samples between them into a hidden .edited.m4a.
 * The cut's path and the recording's name then go to PlayMySongActivity. When that activity
 * returns RESULT_OK, Myapp.saved_edited is set and this screen closes. onCreate must run first,
 * because save() and trim() read the bars and the rec_file path it sets up.
 */
package com.mivolor.karaoke.ringdroid;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.activities.PlayMySongActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Trims the recording named by "saved_rec_file" between a chosen start and end, without
 * re-encoding, and hands the result to PlayMySongActivity to be named.
 */
public class RingdroidEditActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult uses to recognise the reply from PlayMySongActivity.
     */
    private static final int REQUEST_SAVE = 1;

    private Myapp myapp;
    private String rec_file, rec_name;
    private SeekBar start_seekBar, end_seekBar;
    private TextView start_tv, end_tv;
    /**
     * Formats a millisecond count as minutes and seconds, for example 95,000 ms as 01:35.
     */
    private final DateFormat fmt_time = new SimpleDateFormat("mm:ss");
    {
        // Positions are durations, not times of day, so the device's zone must not shift them.
        fmt_time.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringdroid_edit);
        myapp = (Myapp) getApplicationContext();

        rec_file = getIntent().getStringExtra("saved_rec_file");
        // Strips only a trailing ".m4a", so "/rec/song.m4a" becomes "song", while a name with any
        // other extension keeps it.
        rec_name = new File(rec_file).getName().replaceFirst("\\.m4a$", "");
        ((TextView) findViewById(R.id.title_tv)).setText(rec_name);

        // If the metadata cannot be read, or its duration is not a number, the exception is
        // printed and length stays 0, so both bars are limited to 0.
        int length = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(rec_file);
            length = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        start_tv = findViewById(R.id.start_tv);
        end_tv = findViewById(R.id.end_tv);
        start_seekBar = findViewById(R.id.start_seekBar);
        end_seekBar = findViewById(R.id.end_seekBar);
        // Both bars count milliseconds from 0 to the recording's length.
        start_seekBar.setMax(length);
        end_seekBar.setMax(length);

        // The start never passes the end: moving one bar past the other drags the other along.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Setting the other bar calls this listener again, but in that call the condition
                // is already false, so the two bars cannot keep setting each other. For example,
                // moving the start to 5,000 while the end is at 3,000 sets the end to 5,000.
                if (seekBar == start_seekBar && progress > end_seekBar.getProgress())
                    end_seekBar.setProgress(progress);
                if (seekBar == end_seekBar && progress < start_seekBar.getProgress())
                    start_seekBar.setProgress(progress);
                // Both labels are rewritten on every change, because one move can shift both bars.
                start_tv.setText(fmt_time.format(new Date(start_seekBar.getProgress())));
                end_tv.setText(fmt_time.format(new Date(end_seekBar.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        start_seekBar.setOnSeekBarChangeListener(listener);
        end_seekBar.setOnSeekBarChangeListener(listener);
        // The listener is attached before these calls so that setting the end to the full length
        // also fills both labels.
        start_seekBar.setProgress(0);
        end_seekBar.setProgress(length);

        findViewById(R.id.save).setOnClickListener(v -> save());
    }

    private void save() {
        try {
            // The leading dot hides the cut from the Recordings list until PlayMySongActivity names it.
            File edited = new File(myapp.record_folder, ".edited.m4a");
            // Progress is in milliseconds, and MediaExtractor times are in microseconds; the long
            // factor keeps the product from overflowing int, for example 2,500 ms becomes
            // 2,500,000 µs.
            trim(rec_file, edited.getPath(), start_seekBar.getProgress() * 1000L, end_seekBar.getProgress() * 1000L);

            Intent intent = new Intent(this, PlayMySongActivity.class);
            intent.putExtra("saved_rec_file", edited.getPath());
            intent.putExtra("saved_file_name", rec_name);
            // The reply comes back through onActivityResult with REQUEST_SAVE.
            startActivityForResult(intent, REQUEST_SAVE);
        } catch (Exception e) {
            // If trimming or the hand-off fails, the error is only printed and the user stays on
            // this screen.
            e.printStackTrace();
        }
    }

    /**
     * Copies the samples from startUs to endUs into a new MPEG-4 file, with their times moved to
     * begin at zero.
     */
    private void trim(String src, String dst, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(src);
        // Only track 0 is selected and copied; any other tracks in the source are left out.
        MediaFormat format = extractor.getTrackFormat(0);
        extractor.selectTrack(0);

        MediaMuxer muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The track has to be added before start(), because a MediaMuxer accepts no new tracks
        // once it has started.
        int track = muxer.addTrack(format);
        muxer.start();

        // The buffer has room for the largest sample when the format states that size, and 1 MiB
        // when it does not.
        int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // Clearing the buffer lets each sample be read from position 0, which matches the
            // offset of 0 given to info.set.
            buffer.clear();
            int read = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            // The loop stops at the end of the stream (read < 0) or at the first sample later than
            // endUs; samples earlier than startUs are skipped over but not written.
            if (read < 0 || time > endUs) break;
            if (time >= startUs) {
                // Shifts each sample's time so the cut starts at zero; for example, a sample at
                // 2,523,000 µs with a start of 2,500,000 µs is written at 23,000.
                info.set(0, read, time - startUs, extractor.getSampleFlags());
                muxer.writeSampleData(track, buffer, info);
            }
            extractor.advance();
        }
        // stop() completes the MPEG-4 file, and the muxer must be started and given samples before
        // it is stopped.
        muxer.stop();
        muxer.release();
        extractor.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a save confirmed with RESULT_OK sets saved_edited and closes the editor; any other
        // reply leaves the editor open for another cut.
        if (requestCode == REQUEST_SAVE && resultCode == RESULT_OK) {
            myapp.saved_edited = true;
            finish();
        }
    }
}
