/*
 * Application subclass that holds app-wide mutable state shared by the activities and Util: screen
 * metrics, database file names, the recording folder, locale and flags. onCreate installs MultiDex
 * and starts Mobile Ads initialization with a listener that ignores the result.
 */
package com.mivolor.karaoke;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class Myapp extends MultiDexApplication {
    public Locale locale = Locale.getDefault();
    public YoutubeData sel_youtube;

    /**
     * FAVORITE_DB and searchWord_db start as bare file names; WelcomeActivity.startKaraoke
     * replaces them with paths inside record_folder.
     */
    public String KARAOKE_DB = "karaoke.db";
    public String searchWord_db = "searchworlds.db";
    public String SEARCH_DB = "searchkaraoke.db";
    public String FAVORITE_DB = "myfavoritekaraoke.db";

    /**
     * Set by Util.getwindowSizeInfo; they stay 0 until it runs, and getFontSize divides by
     * density.
     */
    public int width, height;
    public float density;
    public VersionDB firebase_db;
    public boolean add_favorite;
    public boolean saved_edited;

    public String serverKey = "YOUR_YOUTUBE_API_KEY";
    public boolean debug = false;

    public boolean use_recyclerview_ad = true;
    public boolean portrait = true;

    public String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
    public String record_folder;

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }
}
