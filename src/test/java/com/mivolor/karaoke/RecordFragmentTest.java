/*
 * Checks the recordings tab against files placed in the app's record folder. The recording helper
 * writes a file, sets its modification time and registers a 61-second length with the media
 * shadows, so the fragment lists it as it would a real take. The tests reload the list through the
 * swipe listener, then rename, share, edit and delete rows. They also play a row in
 * MediaPlay_Dialog and check that its MediaPlayer is released however the dialog closes.
 */
package com.mivolor.karaoke;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.mivolor.karaoke.activities.Karaoke_Main;
import com.mivolor.karaoke.dialog.MediaPlay_Dialog;
import com.mivolor.karaoke.fragments.Record_Fragment;
import com.mivolor.karaoke.ringdroid.RingdroidEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;

public class RecordFragmentTest extends AppHost {
    private Karaoke_Main main;
    private View page;

    /** A recording as the microphone leaves it, with the length the media framework reads from it. */
    File recording(String name, String date) throws Exception {
        File file = write(new File(myapp.record_folder, name), 1000);
        // The row date comes from this modification time, shown as yyyy-MM-dd, and the list order
        // follows it.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
        // The retriever and the player both get 61000 ms, which a row shows as 01:01: 61 seconds
        // is one minute and one second.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(61000, 0));
        return file;
    }

    /**
     * Selects the third tab and idles so the fragment's view is built; page is set here for later
     * lookups.
     */
    private RecyclerView openRecordTab() {
        main = startMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        page = fragment(main, Record_Fragment.class).getView();
        return page.findViewById(R.id.recycler_view);
    }

    @Test
    public void noRecordingShowsHowToUse() {
        openRecordTab();
        assertEquals(View.VISIBLE, page.findViewById(R.id.howto_rl).getVisibility());
        assertEquals(main.getString(R.string.how_to_use),
                all(page.findViewById(R.id.howto_rl), TextView.class).get(0).getText().toString());
    }

    @Test
    public void listsEveryRecordingNewestFirstAndActsOnEach() throws Exception {
        // Only the two visible .m4a files that still exist should be listed: the text file, the
        // dot-prefixed file and the deleted one are left out, and the newer one comes first.
        recording("old.m4a", "2026-01-05");
        File newer = recording("new.m4a", "2026-06-01");
        write(new File(myapp.record_folder, "notes.txt"), 10);
        recording(".hidden.m4a", "2026-07-01");
        recording("renamed.m4a", "2026-01-01").delete();
        RecyclerView list = openRecordTab();
        assertEquals(asList("new.m4a", "old.m4a"), rows(list, R.id.title));
        assertEquals("2026-06-01", text(row(list, 0), R.id.date));
        assertEquals("01:01", text(row(list, 0), R.id.duration));

        recording("third.m4a", "2026-03-01");
        // The refresh listener is called straight from the layout's private field rather than
        // through a pull gesture; the added file lands between the others by its date.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page.findViewById(R.id.swipe_layout), "mListener").onRefresh();
        assertEquals(asList("new.m4a", "third.m4a", "old.m4a"), rows(list, R.id.title));

        row(list, 1).findViewById(R.id.edit_iv).performClick();
        // The rename dialog offers the name without its extension; the new name gets .m4a back and
        // keeps the row's place.
        assertEquals("third", dialogField(dialog()).getText().toString());
        answer(YES, "renamed");
        assertEquals(asList("new.m4a", "renamed.m4a", "old.m4a"), rows(list, R.id.title));
        // a name another recording has is refused
        row(list, 0).findViewById(R.id.edit_iv).performClick();
        answer(YES, "old");
        assertEquals(main.getString(R.string.fail_edit_name), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("new.m4a", "renamed.m4a", "old.m4a"), rows(list, R.id.title));

        row(list, 0).findViewById(R.id.share_iv).performClick();
        // Share starts a chooser whose wrapped intent, under EXTRA_INTENT, carries the file as its
        // stream URI.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/new.m4a"));

        row(list, 0).findViewById(R.id.soundEdit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer.getPath(), edit.getStringExtra("saved_rec_file"));
        // The edit screen gets the path as an extra, and the same path is saved under
        // saved_rec_file in the Rec_File preferences.
        assertEquals(newer.getPath(), main.getSharedPreferences("Rec_File", Context.MODE_PRIVATE).getString("saved_rec_file", null));

        // Each confirmed delete removes the top row, so the count falls 2, 1, 0; once the list is
        // empty the how-to panel shows again.
        for (int left = 2; left >= 0; left--) {
            row(list, 0).findViewById(R.id.delete_iv).performClick();
            answer(YES);
            assertEquals(left, list.getAdapter().getItemCount());
        }
        assertFalse(newer.exists());
        assertEquals(View.VISIBLE, page.findViewById(R.id.howto_rl).getVisibility());
    }

    @Test
    public void aPullThatFindsTheRecordingsGoneShowsHowToUseAndStops() throws Exception {
        File take = recording("take.m4a", "2026-01-05");
        openRecordTab();
        // The file goes only after the list was built, so the refresh below finds none.
        take.delete();
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();
        // Finding nothing, the refresh still clears the spinner and brings back the how-to panel.
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.howto_rl).getVisibility());
    }

    @Test
    public void aRowPlaysInThePlayerDialogThatSeeksPausesAndCloses() throws Exception {
        recording("take.m4a", "2026-01-05");
        RecyclerView list = openRecordTab();
        row(list, 0).findViewById(R.id.select_ll).performClick();
        idle();
        MediaPlay_Dialog dialog = (MediaPlay_Dialog) ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView();
        assertEquals("take.m4a", text(view, R.id.title_tv));
        assertEquals("01:01", text(view, R.id.song_time_tv));
        assertEquals("00:00", text(view, R.id.play_time_tv));
        // In the player dialog the visualizer stays hidden and the template view shows.
        assertEquals(View.GONE, view.findViewById(R.id.visualizer).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.my_template).getVisibility());

        MediaPlayer mediaPlayer = ReflectionHelpers.getField(dialog, "mediaPlayer");
        ImageView play = view.findViewById(R.id.play_iv);
        // Playback may already have started on open; clicking only when stopped lets the test hold
        // either way.
        if (!mediaPlayer.isPlaying()) play.performClick();
        assertTrue(mediaPlayer.isPlaying());
        play.performClick();
        assertFalse(mediaPlayer.isPlaying());
        // Pausing swaps the button back to the play arrow.
        assertEquals(R.drawable.play_arrow_white_48dp, shadowOf(play.getDrawable()).getCreatedFromResId());

        SeekBar seekBar = view.findViewById(R.id.play_seekBar);
        // Setting progress alone does not seek; the start and stop tracking calls on the private
        // listener make the dialog seek to 30000 ms and play again.
        seekBar.setProgress(30000);
        SeekBar.OnSeekBarChangeListener seek = ReflectionHelpers.getField(seekBar, "mOnSeekBarChangeListener");
        seek.onStartTrackingTouch(seekBar);
        seek.onStopTrackingTouch(seekBar);
        assertTrue(mediaPlayer.isPlaying());
        idle(1500);
        // After 1500 ms more the position is 31500 ms, shown as 00:31 in whole seconds.
        assertEquals("00:31", text(view, R.id.play_time_tv));

        view.findViewById(R.id.close_iv).performClick();
        assertFalse(dialog.isShowing());
        // END means the close button released the player, not just paused it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());

        // dismissed any other way, it stops its player all the same
        row(list, 0).findViewById(R.id.select_ll).performClick();
        dialog = (MediaPlay_Dialog) ShadowDialog.getLatestDialog();
        mediaPlayer = ReflectionHelpers.getField(dialog, "mediaPlayer");
        dialog.dismiss();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }
}
