/*
 * Checks the launch screen: with permissions granted it creates the recordings folder and puts
 * both database paths inside it, opens the main karaoke screen and finishes; with the microphone
 * denied it stays open and only shows a toast.
 */
package com.mivolor.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.mivolor.karaoke.activities.Karaoke_Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WelcomeActivityTest extends AppHost {
    @Test
    public void grantedStartsKaraokeInTheRecordingsFolder() {
        assertEquals(Karaoke_Main.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertTrue(myapp.record_folder.endsWith("/Song Recorder/"));
        assertTrue(new File(myapp.record_folder).isDirectory());
        // The folder path ends with a slash, so the database names are appended without one.
        assertEquals(myapp.record_folder + "myfavoritekaraoke.db", myapp.FAVORITE_DB);
        assertEquals(myapp.record_folder + "searchworlds.db", myapp.searchWord_db);
    }

    @Test
    public void asksForPermissionsAndDeniedOnlyToasts() {
        // Denying one permission before building a new screen makes it ask, and the request still
        // carries three permissions.
        shadowOf(myapp).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("1.0.1.28", text(welcome.getWindow().getDecorView(), R.id.version_tv));

        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the main looper 1000 ms ahead so work posted while handling the result has run
        // before the checks.
        idle(1000);
        assertEquals(welcome.getString(R.string.need_permision_both_granted), ShadowToast.getTextOfLatestToast());
        // The only started intent is the permission request and nothing follows it, so the denial
        // opened no other screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivity().getAction());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }
}
