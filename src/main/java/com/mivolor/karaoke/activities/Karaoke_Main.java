/*
 * Runs the app's main screen. A welcome layer of randomly placed, randomly coloured words, redrawn
 * every three seconds, covers a three-tab pager until an interstitial ad loads or fails to load;
 * then a start button appears, which shows the ad and hides the layer. onCreate requests the ad
 * and builds the views. onResume attaches a database listener that stores the fetched version data
 * on the application object and in shared preferences and may prompt for an update; onPause
 * removes that listener. Flags on the application object tell onResume which tabs to refresh. The
 * fragments list, indexed by the three tab index fields, is shared with the pager adapter, which
 * replaces its entries with the fragments the pager actually uses.
 */
package com.mivolor.karaoke.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mivolor.karaoke.AdManager;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.VersionDB;
import com.mivolor.karaoke.dialog.NativeAdDialog;
import com.mivolor.karaoke.fragments.Favorite_Fragment;
import com.mivolor.karaoke.fragments.Karaoke_Fragment;
import com.mivolor.karaoke.fragments.Record_Fragment;
import com.mivolor.karaoke.promotion.Promotion;
import com.mivolor.karaoke.promotion.SliderAdapter;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Karaoke_Main extends AppCompatActivity {
    /**
     * Created with the activity and used only for the welcome-word task. Once cancelled, by the
     * start button or onDestroy, it accepts no more tasks.
     */
    private Timer animationTimer = new Timer();
    private FrameLayout countryRL;
    /**
     * Assigned in DrawUI. The ad listener and onResume dereference them, so DrawUI must have run
     * before either touches them.
     */
    private View welcomeRL, progressBar, startButton;
    private Util util;
    private Myapp myapp;
    private InterstitialAd interstitialAd;
    private NativeAdDialog exit_dialog;
    private RelativeLayout banner_rl;
    private ArrayList<Fragment> fragments;
    /**
     * Positions in fragments and in the tab bar: favorite 0, karaoke 1, record 2, set in DrawUI.
     * Until DrawUI runs, all three are 0.
     */
    private int NUM_PAGES, karaoke_fragment, favorite_fragment, record_fragment;
    private static int currentPage;
    /**
     * Holds the listener returned by addValueEventListener so that onPause can remove exactly that
     * instance.
     */
    private ValueEventListener updateListener;

    @Override
    public void onBackPressed() {
        try{
            // The karaoke tab gets the back press first and returns true when it consumed it;
            // otherwise the exit dialog opens. If fragments was never built, the exception is
            // caught and back does nothing.
            if(!((Karaoke_Fragment)fragments.get(karaoke_fragment)).onBackPressed())
                show_exit_Dialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void show_exit_Dialog() {
        try{

            // The dialog's listener callback finishes the activity. Because it is not cancelable,
            // the back key cannot dismiss it.
            exit_dialog = new NativeAdDialog(Karaoke_Main.this);
            exit_dialog.setOnNativeAdDialogListener(() -> finish());

            exit_dialog.setCancelable(false);
            exit_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clears the field so the dismissed dialog is not kept referenced by the
                    // activity.
                    exit_dialog = null;
                }
            });
            exit_dialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds a fresh database listener on every resume; it is paired with the removal in
        // onPause.
        update_Check();

        // The start button is shown once the interstitial has loaded (or failed to load). This
        // covers a load that finished while the activity was not in front.
        if(welcomeRL.getVisibility() == View.VISIBLE
                && interstitialAd.isLoaded()) {
            progressBar.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        }


        try{
            // Being offline only triggers a warning toast; the rest of the resume work still runs.
            if(util.isOnline() == false){
                //현재 네트워크 연결이 끊어진 상태
                // 노래 리스트 없음
                runOnUiThread(() -> Toast.makeText(Karaoke_Main.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show());
            }

            // Both flags live on the shared application object and are reset once per resume,
            // whether or not the refresh succeeded. add_favorite is cleared before the refresh;
            // saved_edited is cleared after it.
            if(myapp.add_favorite) {
                myapp.add_favorite = false;
                changed_Favorite();
            }

            if(myapp.saved_edited){
                try{
                    if(fragments != null && fragments.get(record_fragment) != null)
                        ((Record_Fragment)fragments.get(record_fragment)).update();
                }catch (Exception e){
                    e.printStackTrace();
                }
                myapp.saved_edited = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener added on resume goes on pause, so resumes don't pile listeners up.
        if(updateListener != null)
            FirebaseDatabase.getInstance().getReference().getRoot().removeEventListener(updateListener);
    }

    @Override
    protected void onDestroy() {
        // Stops the floating words of a welcome layer left without the start button.
        animationTimer.cancel();
        super.onDestroy();
    }

    private void update_Check() {
        try{
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference().getRoot();
            // A value listener fires once with the current data and then again on each later
            // change, so the version check also runs right after every resume.
            updateListener = myRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // While the activity is in front, every change under the database root
                    // re-runs the version check with the value under "version". A missing node
                    // arrives as null and is ignored.
                    VersionDB firebase_db = snapshot.child("version").getValue(VersionDB.class);
                    chkUpdateVersion(firebase_db);

                    // The show_banner flag on the received data decides whether showBanner is
                    // called.
                    if(firebase_db != null && firebase_db.show_banner){
                        showBanner(firebase_db);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showBanner(VersionDB firebase_db) {
        if(firebase_db.banner_img.length() < 1){
            return;
        }
    }

    private void chkUpdateVersion(VersionDB firebase_db) {
        try{
            // Either null returns before anything is stored or written.
            if(myapp == null)
                return;

            if(firebase_db == null)
                return;

            // Replaces whatever version data the application object held before.
            myapp.firebase_db = firebase_db;

            // The "FireBase_DB" preference file keeps the latest version code and the youtube_api
            // value exactly as received. apply writes them in the background.
            SharedPreferences prefs = getSharedPreferences("FireBase_DB", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lastest_version_code", myapp.firebase_db.lastest_version_code);
            editor.putString("youtube_api", myapp.firebase_db.youtube_api);
            editor.apply();

            // The remote code is parsed as an int. A null or non-numeric string throws
            // NumberFormatException, which is caught after the data was already stored. Only a
            // strictly greater remote value prompts: "10000129" shows the dialog, while "10000128"
            // does not.
            int current_version = 10000128;
            int firebase_version = Integer.parseInt(myapp.firebase_db.lastest_version_code);
            if(current_version < firebase_version)
                showupdateDialog();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_tap_main);
        // The application object must be a Myapp; this cast sits outside the try, so a mismatch is
        // not caught.
        myapp = (Myapp)getApplicationContext();

        util  = new Util(Karaoke_Main.this);
        util.getwindowSizeInfo(Karaoke_Main.this, getWindowManager());

        util.Debug_print(" ");
        util.Debug_print(" ");
        util.Debug_print(" ");
        util.Debug_print(" ");
        util.Debug_print(" ");
        util.Debug_print("*********************************************");
        util.Debug_print("Karaoke Start");
        util.Debug_print("*********************************************");
        util.Debug_print(" ");
        util.Debug_print(" ");
        util.Debug_print(" ");
        util.Debug_print(" ");
        util.Debug_print(" ");

        // loadFullAD catches its own failures, so DrawUI still runs if the ad setup throws.
        // onResume, which follows onCreate, relies on both steps having set interstitialAd and
        // welcomeRL.
        try{
            //크래시리틱스 시작하기
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

            //광고시작하기
            loadFullAD();

            //화면 그리기
            DrawUI();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadFullAD() {
        try{
            // A new ad object is made on each onCreate, so a recreated activity requests a new ad.
            interstitialAd = new InterstitialAd(Karaoke_Main.this);
            interstitialAd.setAdUnitId(AdManager.getInstance().fullAd);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Handler handler = new Handler();
                    // The Handler is bound to the looper of the thread running this callback. The
                    // start button appears 500 ms after the load completes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showStartButton();
                        }
                    }, 500);
                }

                // Shared by the loaded and failed outcomes. It swaps the progress indicator for
                // the start button.
                private void showStartButton() {
                    progressBar.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    // No other ad is requested; the user starts without one.
                    showStartButton();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the interstitial ad is closed.

                }
            });
            // A freshly built ad object is neither loading nor loaded, so this request is always
            // made here.
            if(interstitialAd.isLoading() == false && interstitialAd.isLoaded() == false) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void DrawUI() {
        try {
            welcomeRL = findViewById(R.id.welcomeRL);
            progressBar = findViewById(R.id.progressBar2);
            // Stays visible until the ad outcome or onResume reveals the start button.
            progressBar.setVisibility(View.VISIBLE);

            countryRL = findViewById(R.id.countryRL);
            // Every redraw places each string of this array again.
            final String[] filter_str= getResources().getStringArray(R.array.karaoke);

            //일정시간 데이터 보여주기
            textRandomDisplay(filter_str);
            // The first redraw happens immediately above. The task then runs at delay 0 and every
            // 3000 ms on the timer's thread, and runOnUiThread moves the view changes to the UI
            // thread.
            TimerTask animationTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        textRandomDisplay(filter_str);
                    });
                }
            };
            animationTimer.schedule(animationTask, 0, 3000);

            startButton = findViewById(R.id.startButton);
            // Hidden until the ad listener or onResume shows it, so the welcome layer cannot be
            // dismissed before the ad has either loaded or failed.
            startButton.setVisibility(View.GONE);
            startButton.setOnClickListener(view -> {
                // A cancelled Timer cannot be rescheduled, so the floating words stop for the rest
                // of this activity's life. onDestroy cancels it too.
                animationTimer.cancel();
                startButton.setVisibility(View.GONE);
                interstitialAd.show();
                welcomeRL.setVisibility(View.GONE);
            });

            banner_rl = findViewById(R.id.banner_rl);
            setPromotionView();

            ///프래그먼트 붙이기
            fragments = new ArrayList<>();
            Fragment favorite = Favorite_Fragment.newInstance();
            fragments.add(favorite);
            Fragment karaoke = Karaoke_Fragment.newInstance();
            fragments.add(karaoke);
            Fragment record = Record_Fragment.newInstance();
            fragments.add(record);

            favorite_fragment = 0;
            karaoke_fragment = 1;
            record_fragment = 2;

            // Create the adapter that will return a fragment for each of the three
            // primary sections of the activity.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            ViewPager mViewPager = findViewById(R.id.container);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    // Only the favorite tab (position 0) gets the offline warning. The return
                    // simply ends the callback.
                    if(position == 0){
                        //현재 위치가 인터넷 위치
                        if(util.isOnline() == false){
                            //현재 네트워크 연결이 끊어진 상태
                            // 노래 리스트 없음
                            runOnUiThread(() -> Toast.makeText(Karaoke_Main.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show());
                            return;
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // With a limit of at least two and three pages, every tab stays instantiated. This
            // lets onResume call update on the favorite and record tabs even when they are not
            // shown.
            mViewPager.setOffscreenPageLimit(fragments.size());

            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
            // setupWithViewPager builds the tabs from getPageTitle, which returns empty strings,
            // so the visible titles are set here afterwards.
            tabLayout.getTabAt(favorite_fragment).setText(getString(R.string.favorite));
            tabLayout.getTabAt(karaoke_fragment).setText(getString(R.string.karaoke));
            tabLayout.getTabAt(record_fragment).setText(getString(R.string.record_file));

            mViewPager.setOffscreenPageLimit(3);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setPromotionView() {
        try{
            // Three fixed entries, shown in the slider in this order. Each packageName is what a
            // tap passes on to showMarket.
            ArrayList<Promotion> promotion_data = new ArrayList<>();
            Promotion promotion = new Promotion();
            promotion.resID = R.drawable.music_world;
            promotion.bgID = R.drawable.music_world_bg;
            promotion.title = getString(R.string.musicworl);
            promotion.desc = getString(R.string.musicworl_desc);
            promotion.packageName = "com.mivolor.worldmusic";
            promotion_data.add(promotion);

            promotion = new Promotion();
            promotion.resID = R.drawable.trot_musicbox;
            promotion.bgID = R.drawable.trot_musicbox_bg;
            promotion.title = getString(R.string.trotmusicbox);
            promotion.desc = getString(R.string.trotmusicbox_desc);
            promotion.packageName = "com.mivolor.trotmusicbox";
            promotion_data.add(promotion);

            promotion = new Promotion();
            promotion.resID = R.drawable.golfgame;
            promotion.bgID = R.drawable.golfgame_bg;
            promotion.title = getString(R.string.golftictactoe);
            promotion.desc = getString(R.string.golftictactoe_desc);
            promotion.packageName = "com.mivolor.golf_tictactoe";
            promotion_data.add(promotion);

            SliderView sliderView = findViewById(R.id.bannerSlider);

            SliderAdapter adapter = new SliderAdapter(Karaoke_Main.this);
            // A tap on a slide hands its package name to showMarket.
            adapter.setOnSliderAdapterListener(packageName -> {
                showMarket(packageName);
            });


            sliderView.setSliderAdapter(adapter);
            // Slides advance every 5 seconds on their own.
            sliderView.setScrollTimeInSec(5);
            sliderView.setAutoCycle(true);
            sliderView.startAutoCycle();
            // The items are supplied after the adapter is attached and cycling has started.
            adapter.renewItems(promotion_data);

        }catch (Exception e){e.printStackTrace();}
    }

    private void showMarket(String pakageName) {
        try{

            String http = "https://play.google.com/store/apps/details?id=";
            String marketID = "market://details?id=";

            String url = marketID;

            // fall back to the web store page when the Play Store app is missing
            try {
                getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                url = http;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + pakageName));
            startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void textRandomDisplay(final String[] filter_str) {
        // removing views
        try{
            // Clearing first keeps the child count equal to the array length across redraws.
            if(countryRL.getChildCount() > 0)
                countryRL.removeAllViews();
            for (String word : filter_str) {
                // creating textview with the word
                final TextView textView = new TextView(Karaoke_Main.this);
                textView.setText(word);
                textView.setGravity(Gravity.CENTER);
                // setting random color.
                Random rnd = new Random();
                // Each channel is drawn from 0 to 199, so no channel reaches 200 or above.
                int r = rnd.nextInt(200);
                int g = rnd.nextInt(200);
                int b = rnd.nextInt(200);
                textView.setTextColor(Color.argb(255, r, g, b));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
                textView.setShadowLayer(4, 2, 2, Color.LTGRAY);
                // Tapping any word redraws them all at once, independently of the timer.
                textView.setOnClickListener(view -> textRandomDisplay(filter_str));
                // text_width is (int)176.0 = 176, so the horizontal bound is width − 352; at width
                // 1080 leftMargin falls in 0..727. The vertical bound at height 1920 is 1536 − 320
                // = 1216, so topMargin falls in 160..1375. A bound of zero or less makes nextInt
                // throw IllegalArgumentException, which the catch turns into stopping the loop,
                // leaving the remaining words unplaced.
                int text_width = (int)(160 * 1.1);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = new Random().nextInt(myapp.width - (text_width*2));
                params.topMargin = new Random().nextInt((int)(myapp.height* 0.8)-(160*2)) + 160 ;
                countryRL.addView(textView, params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------------
    // 메인 메뉴
    //-----------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * 업데이트 다이얼로그
     */
    private void showupdateDialog(){
        try{
            // The dialog cannot be cancelled. "Yes" opens this app's own store page and then
            // finishes the activity, even if opening the page failed. "Remind later" only closes
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(Karaoke_Main.this);
            builder.setTitle(getString(R.string.update_title));
            builder.setMessage(getString(R.string.update_desc))
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        try{
                            final String appPackageName = getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW, null);
                            // NEW_TASK together with NEW_DOCUMENT opens the store page in its own
                            // task, apart from this activity's.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            intent.setData(Uri.parse("market://details?id=" + appPackageName));
                            try {
                                startActivity(intent);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                // If no app handles the market URI, the same intent is retried
                                // with the web store URL.
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                startActivity(intent);
                            }
                            dialog.dismiss();
                            finish();
                        }catch (Exception e){
                            e.printStackTrace();
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.remindlater),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Public so it can be called from outside the activity. It refreshes the favorite tab through
     * the instance held in the list; a missing list or a wrong type is caught.
     */
    public void changed_Favorite() {
        try{
            if(fragments != null && fragments.get(favorite_fragment) != null)
                ((Favorite_Fragment)fragments.get(favorite_fragment)).update();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pages come straight from the activity's fragments list, so the count and order follow that
     * list.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment for this position yet.
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After a recreation the pager reuses the restored fragments, so the list takes them
            // in place of the new ones.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // On first creation, super returns the fragment from getItem, so this set changes
            // nothing. After a restore, it points the list at the live instances that the update
            // calls must reach.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An empty title here; the real tab titles are set in DrawUI after the tabs are built.
            return "";
        }
    }
}
