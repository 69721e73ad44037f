/*
 * Drives the song player through Robolectric: recording a take along with a video, naming and
 * saving it, then playing, renaming, sharing and deleting the saved file. Each test opens the
 * screen through open, and the helpers recordTake, temp and image act on the player field, so they
 * always reach the screen opened last. Dialogs are read and answered through dialog, dialogField
 * and answer.
 */
package com.mivolor.karaoke;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolor.karaoke.dialog.MediaPlay_Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

public class YouTubePlayActivityTest extends AppHost {
    private ActivityController<YouTubePlayActivity> controller;
    private YouTubePlayActivity player;

    /** The microphone can't be had: the recorder fails to prepare. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // The explicit type argument makes the compiler treat fail as throwing an unchecked
            // RuntimeException, so the checked IOException can leave prepare without a throws
            // clause.
            BusyMicrophone.<RuntimeException>fail(new IOException("microphone busy"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void fail(Throwable e) throws E {
            throw (E) e;
        }
    }

    /** Opens the player as a tap on a search result does. */
    private void open(String title) {
        // Set on the shared app before the screen starts, with the same id and title as the
        // extras.
        myapp.sel_youtube = new YoutubeData("vid1", "", title, "", "", "", false);
        Intent intent = new Intent(myapp, YouTubePlayActivity.class)
                .putExtra("id", "vid1").putExtra("title", title).putExtra("from", "Karaoke");
        controller = Robolectric.buildActivity(YouTubePlayActivity.class, intent).setup();
        player = controller.get();
        // Runs the posted ad callbacks and other queued work so the screen is settled before a
        // test reads it.
        idle();
    }

    private File temp() {
        return new File(myapp.record_folder, "temp.m4a");
    }

    /** Records a take: the microphone writes temp.m4a while the timer runs, then stop asks for a name. */
    private void recordTake() throws Exception {
        player.findViewById(R.id.recording_bt).performClick();
        // The test creates the recording file itself so that stopping finds a take to keep.
        write(temp(), 100);
        idle(500);
        player.findViewById(R.id.recording_bt).performClick();
    }

    private int image(int id) {
        // Compares drawables by the resource id the Robolectric shadow recorded for them.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recordsAlongAndSavesTheTakeUnderTheSongName() throws Exception {
        open("[KY] Arirang (KY 1234)");
        View favorite = player.findViewById(R.id.favorite_bt);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        favorite.performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, image(R.id.favorite_bt));
        assertEquals(asList("vid1"), favoriteIds());
        favorite.performClick();
        assertEquals(asList(), favoriteIds());
        assertEquals(player.getString(R.string.record_desc_1), text(player.findViewById(android.R.id.content), R.id.howto_desc_tv));

        player.findViewById(R.id.recording_bt).performClick();
        assertEquals(R.drawable.record_stop_bt, image(R.id.recording_bt));
        // Reads the private mRecorder field by name, so renaming that field breaks this test.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(player, "mRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(temp().getPath(), recorder.getOutputPath());
        write(temp(), 100);
        // After 1200 ms the timer text begins with 0:01., one whole second plus a fraction.
        idle(1200);
        assertTrue(((TextView) player.findViewById(R.id.timer_tv)).getText().toString().startsWith("0:01."));

        // Back, the back button and rotation are all refused while recording: a stop-recording
        // toast, no started activity and an unfinished screen.
        player.onBackPressed();
        player.findViewById(R.id.back_bt).performClick();
        player.findViewById(R.id.rotate_bt).performClick();
        assertEquals(player.getString(R.string.stop_recording), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());

        player.findViewById(R.id.recording_bt).performClick();
        // Stopping offers "Arirang", cut from "[KY] Arirang (KY 1234)".
        assertEquals("Arirang", dialogField(dialog()).getText().toString());
        answer(YES);
        // Saving puts the take under the offered name, leaves no temp file and swaps the record
        // row for the playback row.
        assertTrue(new File(myapp.record_folder, "Arirang.m4a").exists());
        assertFalse(temp().exists());
        assertEquals(View.VISIBLE, player.findViewById(R.id.record_play_ll).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.record_ll).getVisibility());
        assertEquals("Arirang", text(player.findViewById(R.id.record_play_ll), R.id.title));

        // the same song's next take, under the same offered name, keeps the first one
        recordTake();
        answer(YES);
        // Two .m4a files remain, so saving under a name already taken keeps the first take.
        assertEquals(2, new File(myapp.record_folder).list((dir, name) -> name.endsWith(".m4a")).length);

        recordTake();
        // Declining discards the take and brings back the record row.
        answer(NO);
        assertFalse(temp().exists());
        assertEquals(View.VISIBLE, player.findViewById(R.id.record_ll).getVisibility());
    }

    @Test
    public void leavingTheScreenWhileRecordingStopsTheTakeAndItsTimer() {
        open("Song");
        player.findViewById(R.id.recording_bt).performClick();
        idle(500);
        // Pausing while recording stops the timer: its text is unchanged a second later.
        controller.pause();
        String shown = text(player.findViewById(android.R.id.content), R.id.timer_tv);
        idle(1000);
        assertEquals(shown, text(player.findViewById(android.R.id.content), R.id.timer_tv));
        controller.resume();
        assertEquals(R.drawable.record_bt, image(R.id.recording_bt));
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatCannotStartLeavesTheScreenNotRecording() {
        open("Song");
        // With prepare failing, the button keeps its idle image and back is no longer refused, so
        // the screen finishes.
        player.findViewById(R.id.recording_bt).performClick();
        assertEquals(R.drawable.record_bt, image(R.id.recording_bt));
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void rotateSwitchesToTheLandscapeLayout() {
        open("Song");
        player.findViewById(R.id.rotate_bt).performClick();
        // Rotating starts a new copy of the screen with the same video id and finishes this one.
        Intent rotated = shadowOf(player).getNextStartedActivity();
        assertTrue(player.isFinishing());
        assertEquals("vid1", rotated.getStringExtra("id"));
        YouTubePlayActivity land = Robolectric.buildActivity(YouTubePlayActivity.class, rotated).setup().get();
        idle();
        assertNull(land.findViewById(R.id.timer_tv));
        assertEquals(View.VISIBLE, land.findViewById(R.id.favorite_bt).getVisibility());
    }

    @Test
    public void theTakeIsNamedAfterTheSongCutFromTheTitle() throws Exception {
        // Each pair is a video title and the take name offered for it, covering bracketed tags, a
        // slash inside and around a name, and a title kept as it is.
        String[][] titles = {
                {"[MR] Song/Title (Karaoke Version)", "Song Title"},
                {"Arirang / TJ Karaoke", "Arirang"},
                {"Plain Title", "Plain Title"},
        };
        for (String[] title : titles) {
            open(title[0]);
            recordTake();
            assertEquals(title[1], dialogField(dialog()).getText().toString());
            answer(NO);
        }
        // a name that can't be a file falls back to a time-stamped one
        recordTake();
        // The slash makes the typed name unusable as a file name; the last screen was opened for
        // "Plain Title", yet the saved name starts with Song_.
        answer(YES, "a/b");
        String[] saved = new File(myapp.record_folder).list((dir, name) -> name.startsWith("Song_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("Song_\\d{12}\\.m4a"));
    }

    @Test
    public void theSavedTakePlaysRenamesSharesAndDeletes() throws Exception {
        open("Arirang");
        recordTake();
        answer(YES);
        File take = new File(myapp.record_folder, "Arirang.m4a");
        // Registers a 61000 ms duration for the saved file, since Robolectric's media player needs
        // media info for a data source before it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()), new ShadowMediaPlayer.MediaInfo(61000, 0));

        player.findViewById(R.id.record_play_iv).performClick();
        MediaPlay_Dialog playing = (MediaPlay_Dialog) ShadowDialog.getLatestDialog();
        assertTrue(playing.isShowing());
        assertEquals("Arirang.m4a", text(playing.getWindow().getDecorView(), R.id.title_tv));
        playing.findViewById(R.id.close_iv).performClick();
        assertFalse(playing.isShowing());

        player.findViewById(R.id.edit_iv).performClick();
        // A name with a slash fails with a fail_edit_name toast, and the file keeps its old name.
        answer(YES, "x/y");
        assertEquals(player.getString(R.string.fail_edit_name), ShadowToast.getTextOfLatestToast());
        assertTrue(take.exists());
        player.findViewById(R.id.edit_iv).performClick();
        answer(YES, "Mine");
        File renamed = new File(myapp.record_folder, "Mine.m4a");
        assertTrue(renamed.exists());
        // Renaming to Mine moves the file to Mine.m4a and the row title drops the extension.
        assertEquals("Mine", text(player.findViewById(R.id.record_play_ll), R.id.title));

        player.findViewById(R.id.share_iv).performClick();
        // Sharing goes through a chooser wrapping an ACTION_SEND whose stream is a content URI
        // from the app's file provider, pointing at the renamed file.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.mivolor.karaoke.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Mine.m4a"));

        player.findViewById(R.id.delete_iv).performClick();
        // Deleting asks first: no keeps the file, yes removes it and brings back the record row.
        answer(NO);
        assertTrue(renamed.exists());
        player.findViewById(R.id.delete_iv).performClick();
        answer(YES);
        assertFalse(renamed.exists());
        assertEquals(View.VISIBLE, player.findViewById(R.id.record_ll).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.record_play_ll).getVisibility());
    }
}
