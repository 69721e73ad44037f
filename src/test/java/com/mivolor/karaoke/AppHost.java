/*
 * Base class for the app tests. Before each test, launch() starts WelcomeActivity with its
 * permissions already granted, runs the looper for a second, and keeps the Intent it started for
 * Karaoke_Main. Subclasses then call startMain and the helpers, which find fragments and views,
 * read list rows, answer alert dialogs, write files and read the favorites database. Most helpers
 * idle the main looper so that the queued UI work is done before anything is checked.
 */
package com.mivolor.karaoke;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.karaoke.activities.Karaoke_Main;
import com.mivolor.karaoke.database.FavoriteDatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Plays the host's part for the tests: every test starts at the launcher, WelcomeActivity, with
 * its permissions granted, as the app does; AsyncTasks run on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHost {
    /**
     * Set by launch() before each test; mainController stays null until startMain runs.
     */
    protected Myapp myapp;
    protected Intent mainIntent;
    protected WelcomeActivity welcome;
    protected ActivityController<Karaoke_Main> mainController;

    @Before
    public void launch() {
        // the device's zone is half an hour off the hour, which no shown duration may take up
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // AsyncTasks then run at once on the calling thread, so their results are ready when the
        // next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // each test gets new storage folders, while FileProvider keeps the first test's roots
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        myapp = (Myapp) RuntimeEnvironment.getApplication();
        // Because these permissions are granted first, WelcomeActivity can move on without asking
        // for them.
        shadowOf(myapp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The looper clock is moved ahead so WelcomeActivity's delayed work runs and starts
        // Karaoke_Main.
        idle(1000);
        // Kept so each test decides when Karaoke_Main starts, as startMain does.
        mainIntent = shadowOf(welcome).getNextStartedActivity();
    }

    protected static void idle(long millis) {
        // Moves the looper's fake clock forward and runs the tasks that fall due; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        idle(300);
    }

    protected Karaoke_Main startMain() {
        // setup() takes the activity through create, start, resume and visible, and the idle after
        // it runs the work those steps post.
        mainController = Robolectric.buildActivity(Karaoke_Main.class, mainIntent).setup();
        idle(1000);
        return mainController.get();
    }

    protected static <T extends Fragment> T fragment(Karaoke_Main main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Walks the view tree depth first, checking each view before its children, so the results
        // are in drawing order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The text of each shown row of a list, as the user reads it: the view with the given id. */
    protected static List<String> rows(RecyclerView list, int textId) {
        // Idles first so that pending adapter changes are bound. Only attached children are read,
        // so rows scrolled out of view are not listed.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    protected static View row(RecyclerView list, int position) {
        // Scrolling first makes sure a view holder exists; without a bound holder,
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static AlertDialog dialog() {
        // Returns the alert dialog shown most recently, or null if none has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static EditText dialogField(Dialog dialog) {
        // Uses the first EditText found in the dialog's view tree.
        return all(dialog.getWindow().getDecorView(), EditText.class).get(0);
    }

    /** Answers the latest alert dialog with the given button, after typing text into its field. */
    protected static void answer(int button, String text) {
        AlertDialog dialog = dialog();
        // With a null text nothing is typed, and the button is clicked straight away.
        if (text != null) dialogField(dialog).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    protected static void answer(int button) {
        answer(button, null);
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;

    /** A recording as the microphone would have left it. */
    protected static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the given number of zero bytes, and mkdirs above creates any missing folders.
            out.write(new byte[bytes]);
        }
        return file;
    }

    protected List<String> favoriteIds() {
        // Opens the favorites database by Myapp's name for it, and closes it again once the ids
        // are read.
        FavoriteDatabaseHelper db = new FavoriteDatabaseHelper(myapp, myapp.FAVORITE_DB).open();
        List<String> ids = new ArrayList<>();
        // The ids come back in the order getAllFavoritList returns them.
        for (YoutubeData data : db.getAllFavoritList()) ids.add(data.videoId);
        db.close();
        return ids;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
