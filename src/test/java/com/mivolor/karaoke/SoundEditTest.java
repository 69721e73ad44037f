/*
 * Checks the sound-edit flow on recordings whose audio is fed to ShadowMediaExtractor as 4-byte
 * samples. RingdroidEditActivity cuts the range chosen on its two seek bars into the hidden
 * .edited.m4a. PlayMySongActivity plays that cut and saves it under a name, and the recordings tab
 * then lists the saved file. Durations are registered with both the metadata retriever and player
 * shadows so each screen can show times. TimedExtractor, enabled only for the cutting test, gives
 * each sample its own second, so millisecond bounds select whole samples.
 */
package com.mivolor.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mivolor.karaoke.activities.Karaoke_Main;
import com.mivolor.karaoke.activities.PlayMySongActivity;
import com.mivolor.karaoke.fragments.Record_Fragment;
import com.mivolor.karaoke.ringdroid.RingdroidEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SoundEditTest extends AppHost {
    /** The media framework's part: sample n of a recording plays at n seconds. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Counts the calls to advance, which is the index of the current sample.
         */
        private int sample;

        @Implementation
        protected long getSampleTime() {
            // Sample n reports n seconds in microseconds, for example sample 2 reads 2,000,000.
            return sample * 1_000_000L;
        }

        @Implementation
        @Override
        protected boolean advance() {
            // The counter moves before delegating, so the next getSampleTime already reports the
            // next sample.
            sample++;
            return super.advance();
        }
    }

    /** A recording of 4-byte AAC samples, one a second, as the media framework reads it. */
    private File recording(String name, String samples) throws Exception {
        // The file's size matches the sample bytes; what the extractor hands out comes from the
        // track registered below.
        File file = write(new File(myapp.record_folder, name), samples.length());
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        // A maximum input size of 4 matches the 4-character samples, one per read.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples.getBytes(StandardCharsets.US_ASCII));
        // Every 4 bytes count as one second, so "AAAABBBB" gives 8 / 4 * 1000 = 2000 ms.
        length(file, samples.length() / 4 * 1000);
        return file;
    }

    private static void length(File file, int millis) {
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    private File edited() {
        // The cut is written to this dot-prefixed file, which the recordings list leaves out.
        return new File(myapp.record_folder, ".edited.m4a");
    }

    private String content(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    public void soundEditSavesTheCutThatShowsInTheRecordingsTabOnceNamed() throws Exception {
        recording("take.m4a", "AAAABBBB");
        // The cut does not exist yet; its 2000 ms length is registered ahead so the play screen
        // can read it once saved.
        length(edited(), 2000);
        Karaoke_Main main = startMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView list = fragment(main, Record_Fragment.class).getView().findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.soundEdit).performClick();

        RingdroidEditActivity edit = Robolectric.buildActivity(RingdroidEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("take", text(edit.getWindow().getDecorView(), R.id.title_tv));
        // The end label shows the whole 2000 ms as 00:02, and saving without moving the bars
        // copies every sample.
        assertEquals("00:02", text(edit.getWindow().getDecorView(), R.id.end_tv));
        edit.findViewById(R.id.save).performClick();
        assertEquals("AAAABBBB", content(edited()));

        Intent playIntent = shadowOf(edit).getNextStartedActivity();
        // Saving hands the cut to PlayMySongActivity with its path and the recording's name
        // without extension.
        assertEquals(PlayMySongActivity.class.getName(), playIntent.getComponent().getClassName());
        assertEquals(edited().getPath(), playIntent.getStringExtra("saved_rec_file"));
        assertEquals("take", playIntent.getStringExtra("saved_file_name"));
        PlayMySongActivity play = Robolectric.buildActivity(PlayMySongActivity.class, playIntent).setup().get();
        play.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        assertEquals("take", shadowOf(play).getResultIntent().getStringExtra("file_name"));
        // Its save returns OK with the name and turns the hidden cut into take_ plus ten digits,
        // leaving no .edited.m4a behind.
        assertFalse(edited().exists());
        String[] named = new File(myapp.record_folder).list((dir, name) -> name.matches("take_\\d{10}\\.m4a"));
        assertEquals(1, named.length);
        // The new file needs a registered length before the tab can list it.
        length(new File(myapp.record_folder, named[0]), 2000);

        // Passing the result back finishes the edit screen; pausing and resuming main reloads the
        // tab, which now shows the named file.
        shadowOf(edit).receiveResult(playIntent, Activity.RESULT_OK, shadowOf(play).getResultIntent());
        assertTrue(edit.isFinishing());
        mainController.pause().resume();
        idle();
        assertTrue(rows(list, R.id.title).contains(named[0]));
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void theCutKeepsOnlyTheSamplesFromStartToEnd() throws Exception {
        File take = recording("take.m4a", "AAAABBBBCCCCDDDDEEEE");
        Intent intent = new Intent(myapp, RingdroidEditActivity.class).putExtra("saved_rec_file", take.getPath());
        RingdroidEditActivity edit = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        SeekBar start = edit.findViewById(R.id.start_seekBar);
        SeekBar end = edit.findViewById(R.id.end_seekBar);
        // With one sample per second, 1000 ms to 3000 ms keeps samples 1 to 3, B through D, and
        // drops A at 0 s and E at 4 s, so the end sample is included.
        start.setProgress(1000);
        end.setProgress(3000);
        assertEquals("00:01", text(edit.getWindow().getDecorView(), R.id.start_tv));
        edit.findViewById(R.id.save).performClick();
        assertEquals("BBBBCCCCDDDD", content(edited()));

        // the start never passes the end
        start.setProgress(4000);
        // Start at 4000 drags end up to 4000; end at 2000 then drags start down to 2000.
        assertEquals(4000, end.getProgress());
        end.setProgress(2000);
        assertEquals(2000, start.getProgress());
    }

    @Test
    public void playMySongCancelsOrAsksForANameOnBack() throws Exception {
        File cut = write(edited(), 100);
        length(cut, 5000);
        Intent intent = new Intent(myapp, PlayMySongActivity.class)
                .putExtra("saved_rec_file", cut.getPath()).putExtra("saved_file_name", "take");
        PlayMySongActivity play = Robolectric.buildActivity(PlayMySongActivity.class, intent).setup().get();
        assertEquals("take", text(play.getWindow().getDecorView(), R.id.title_tv));
        assertEquals("00:05", text(play.getWindow().getDecorView(), R.id.song_time_tv));
        // Cancel returns RESULT_CANCELED and finishes but leaves the cut file in place.
        play.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(play).getResultCode());
        assertTrue(play.isFinishing());
        assertTrue(cut.exists());

        // closed by the system, the screen stops its player
        ActivityController<PlayMySongActivity> closed = Robolectric.buildActivity(PlayMySongActivity.class, intent).setup();
        MediaPlayer player = ReflectionHelpers.getField(closed.get(), "mediaPlayer");
        closed.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        play = Robolectric.buildActivity(PlayMySongActivity.class, intent).setup().get();
        play.onBackPressed();
        // Back opens a name dialog prefilled with the name the screen was given.
        assertEquals("take", dialogField(dialog()).getText().toString());
        answer(YES, " my/song ");
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        // The typed name loses its surrounding spaces and the slash, giving mysong, and this save
        // puts eight digits after the underscore, where the save button path gave ten.
        assertEquals("mysong", shadowOf(play).getResultIntent().getStringExtra("file_name"));
        assertEquals(1, new File(myapp.record_folder).list((dir, name) -> name.matches("mysong_\\d{8}\\.m4a")).length);
    }
}
