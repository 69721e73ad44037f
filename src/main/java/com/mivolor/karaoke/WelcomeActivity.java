/*
 * Splash screen that stores screen metrics, locale and a recording folder path in the shared
 * Myapp, shows a fixed version label, then opens Karaoke_Main. From API 23 on it first checks that
 * audio recording and external storage permissions are granted, requesting them if any is missing.
 * startKaraoke runs one second after the checks pass, either from the direct path or from
 * onRequestPermissionsResult. It creates the folder, points the favorite and search-word database
 * names into it, and finishes this activity.
 */
package com.mivolor.karaoke;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivolor.karaoke.activities.Karaoke_Main;

import java.io.File;

public class WelcomeActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    private Util util;
    private Myapp myapp;

    /**
     * Request code that onRequestPermissionsResult matches on.
     */
    private static final int PERMISSION_REQUEST = 1000;

    private final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        setContentView(R.layout.activity_splash);

        System.out.println(" ");
        System.out.println(" ");
        System.out.println(" ");
        System.out.println(" ");
        System.out.println("*********************************************");
        System.out.println("Karaoke WelcomeActivity");
        System.out.println("*********************************************");
        System.out.println(" ");
        System.out.println(" ");

        // Util casts the application context to Myapp, and the metrics stored here are what its
        // getFontSize later scales by. record_folder ends in a slash so file names can be appended
        // directly.
        myapp = (Myapp) getApplicationContext();
        util = new Util(this);
        util.getwindowSizeInfo(this, getWindowManager());
        myapp.record_folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Song Recorder/";

        try {
            myapp.locale = util.getCurrentLocale(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressBar = findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);

        TextView version_tv = findViewById(R.id.version_tv);
        version_tv.setTextColor(Color.BLACK);
        version_tv.setText("1.0.1.28");

        // Below API 23 permissions are granted at install time, so the splash only waits one
        // second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        } else {
            new Handler().postDelayed(() -> startKaraoke(), 1000);
        }
    }

    private void requestPermission() {
        boolean request_permission = false;
        // One missing permission is enough to request the whole array; the answer then arrives in
        // onRequestPermissionsResult.
        for (String permission : permissions) {
            if ((ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)) {
                request_permission = true;
                break;
            }
        }

        if (request_permission)
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
        else
            new Handler().postDelayed(() -> startKaraoke(), 1000);
    }

    /**
     * Every result must be granted to continue. On denial only a toast is shown and the splash
     * stays open. An empty grantResults, from an interrupted request, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                boolean bGranted = grantResults.length > 0;
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        bGranted = false;
                        break;
                    }
                }

                if (bGranted) {
                    new Handler().postDelayed(() -> startKaraoke(), 1000);
                } else {
                    Toast.makeText(this, getString(R.string.need_permision_both_granted), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void startKaraoke() {
        try {
            File sd_folder = new File(myapp.record_folder);
            // mkdirs returns false when the folder already exists, and the result is not checked,
            // so the paths below are set either way.
            sd_folder.mkdirs();

            // Only these two names become absolute paths; SEARCH_DB and KARAOKE_DB keep their bare
            // file names.
            myapp.FAVORITE_DB = myapp.record_folder + "myfavoritekaraoke.db";
            myapp.searchWord_db = myapp.record_folder + "searchworlds.db";

            Intent intent = new Intent(WelcomeActivity.this, Karaoke_Main.class);
            startActivity(intent);

            // Finishing removes the splash from the back stack, so back from the main screen does
            // not return here. An exception before this point leaves the splash open.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
