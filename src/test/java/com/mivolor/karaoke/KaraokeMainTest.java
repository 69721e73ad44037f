/*
 * Tests Karaoke_Main: the welcome layer with its floating words and start button, rotation before
 * start, the promotion slider's cycle and store links, the update dialog driven by a JSON file
 * named in the firebase.database.file system property, and the exit dialog opened by Back. Each
 * test builds on AppHost.launch, and the @After method clears the property so no test sees another
 * test's file.
 */
package com.mivolor.karaoke;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivolor.karaoke.activities.Karaoke_Main;
import com.mivolor.karaoke.dialog.NativeAdDialog;
import com.mivolor.karaoke.fragments.Favorite_Fragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class KaraokeMainTest extends AppHost {
    @After
    public void noDatabaseFile() {
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void welcomeLayerFloatsWordsUntilStartAfterTheInterstitial() throws Exception {
        // Built without startMain so the state before the first second has passed can be checked.
        Karaoke_Main main = org.robolectric.Robolectric.buildActivity(Karaoke_Main.class, mainIntent).setup().get();
        View start = main.findViewById(R.id.startButton);
        FrameLayout words = main.findViewById(R.id.countryRL);
        // The start button stays hidden until the looper has run.
        assertEquals(View.GONE, start.getVisibility());
        String[] karaoke = main.getResources().getStringArray(R.array.karaoke);
        // One floating word is shown for each entry in the karaoke array, in the array's order.
        assertEquals(karaoke.length, words.getChildCount());
        assertEquals(karaoke[0], ((TextView) words.getChildAt(0)).getText().toString());
        View first = words.getChildAt(0);

        idle(1000);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar2).getVisibility());
        // Real time is waited here, not just looper time, before the looper is idled; after that
        // the first word has been replaced.
        Thread.sleep(3200);
        idle();
        assertNotSame(first, words.getChildAt(0));

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Favorite", tabs.getTabAt(0).getText().toString());
        assertEquals("Karaoke", tabs.getTabAt(1).getText().toString());
        assertEquals("Record", tabs.getTabAt(2).getText().toString());

        start.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.welcomeRL).getVisibility());
    }

    @Test
    public void rotatedBeforeStartTheOldWordsStopAndTheTabsStillRefresh() throws Exception {
        FrameLayout words = startMain().findViewById(R.id.countryRL);
        View first = words.getChildAt(0);
        // After recreate, words still belongs to the old activity's layout.
        mainController.recreate();
        Karaoke_Main main = mainController.get();
        new Util(main).Add_Favorite(new YoutubeData("vid1", "", "Song", "", "", "", false));
        myapp.add_favorite = true;
        // Setting add_favorite and then pausing and resuming is what makes the favorites page
        // reload.
        mainController.pause().resume();
        RecyclerView favorites = fragment(main, Favorite_Fragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(asList("Song"), rows(favorites, R.id.title));
        Thread.sleep(3200);
        idle();
        // The old activity's words are left as they were, so its floating-word updates have
        // stopped.
        assertSame(first, words.getChildAt(0));
    }

    @Test
    public void promotionSliderCyclesAndOpensTheStorePage() {
        Karaoke_Main main = startMain();
        ViewPager pager = all(main.findViewById(R.id.bannerSlider), ViewPager.class).get(0);
        assertEquals(0, pager.getCurrentItem());
        // Each 5,000 ms of looper time moves the slider one slide forward.
        idle(5000);
        assertEquals(1, pager.getCurrentItem());
        slide(pager, "Trot Music Box").performClick();
        // With no store app installed, the slide opens the https store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.mivolor.trotmusicbox",
                shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once the store app's package is installed, links use the market: scheme.
        shadowOf(main.getPackageManager()).installPackage(store);
        idle(5000);
        assertEquals(2, pager.getCurrentItem());
        slide(pager, "Golf Tic Tac Toe").performClick();
        assertEquals("market://details?id=com.mivolor.golf_tictactoe", shadowOf(main).getNextStartedActivity().getDataString());
        idle(5000);
        // After the third slide, item 2, the slider goes back to 0.
        assertEquals(0, pager.getCurrentItem());
    }

    private static View slide(ViewPager pager, String title) {
        for (TextView text : all(pager, TextView.class))
            if (text.getText().toString().equals(title)) return (View) text.getParent().getParent();
        throw new AssertionError(title);
    }

    private Karaoke_Main startWithDatabase(String json) throws Exception {
        File file = new File(myapp.getFilesDir(), "firebase.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Karaoke_Main reads its remote values from the file named by this property.
        System.setProperty("firebase.database.file", file.getPath());
        return startMain();
    }

    @Test
    public void newerVersionAsksToUpdateAndYesOpensTheStore() throws Exception {
        // 10000200 is newer than the app's version, so the update dialog is expected; both values
        // are stored in FireBase_DB as well.
        Karaoke_Main main = startWithDatabase("{\"version\": {\"lastest_version_code\": \"10000200\", \"youtube_api\": \"k\"}}");
        SharedPreferences prefs = main.getSharedPreferences("FireBase_DB", Context.MODE_PRIVATE);
        assertEquals("10000200", prefs.getString("lastest_version_code", null));
        assertEquals("k", prefs.getString("youtube_api", null));
        assertEquals(main.getString(R.string.update_title), shadowOf(dialog()).getTitle().toString());

        answer(YES);
        assertEquals("market://details?id=com.mivolor.karaoke", shadowOf(main).getNextStartedActivity().getDataString());
        // Choosing to update opens the store and finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void remindLaterOnlyClosesTheUpdateDialog() throws Exception {
        Karaoke_Main main = startWithDatabase("{\"version\": {\"lastest_version_code\": \"10000200\"}}");
        answer(NO);
        assertFalse(dialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void noUpdateDialogForAnOlderMissingOrBrokenVersion() throws Exception {
        // An older version code, a missing version node, a non-numeric code and no file at all
        // each start without an update dialog.
        startWithDatabase("{\"version\": {\"lastest_version_code\": \"10000100\"}}");
        assertNull(dialog());
        startWithDatabase("{\"other\": {}}");
        assertNull(dialog());
        Karaoke_Main main = startWithDatabase("{\"version\": {\"lastest_version_code\": \"new\"}}");
        assertNull(dialog());
        // A code that is not a number is still stored, but no dialog is shown for it.
        assertEquals("new", main.getSharedPreferences("FireBase_DB", 0).getString("lastest_version_code", null));
        System.clearProperty("firebase.database.file");
        startMain();
        assertNull(dialog());
    }

    @Test
    public void backOpensTheExitDialogWhoseExitButtonFinishes() {
        Karaoke_Main main = startMain();
        main.onBackPressed();
        idle();
        NativeAdDialog exit = (NativeAdDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The template is visible, so the native ad loaded in the test environment.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.my_template).getVisibility());

        exit.findViewById(R.id.cancel_bt).performClick();
        assertFalse(exit.isShowing());
        // Cancel only closes the dialog, and the activity keeps running.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        // A second Back shows a new dialog, and its exit button finishes Karaoke_Main.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_bt).performClick();
        assertTrue(main.isFinishing());
    }
}
