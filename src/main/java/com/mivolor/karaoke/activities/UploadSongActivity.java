/*
 * Shows a recorded song's title and formatted file size, and puts the upload section behind a
 * rewarded ad. onCreate reads the Record_Data passed in the intent under "rec_data", starts
 * loading a rewarded ad, then binds the views. The ad is shown as soon as it loads, and the reward
 * amount is stored in coins. Closing the ad calls AdClosed, which shows the upload section only
 * when coins is at least 10. The reload button repeats that load-and-show cycle, and the upload
 * button builds a Firebase Storage reference for a fixed bucket.
 */
package com.mivolor.karaoke.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mivolor.karaoke.AdManager;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Record_Data;
import com.mivolor.karaoke.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class UploadSongActivity extends AppCompatActivity {
    private Myapp myapp;
    private Util util;
    private Record_Data rec_data;
    private AdManager admanage;
    private RewardedAd rewardedAd;
    private View reload_Ad_Button,upload_ll,need_upload_cash;
    /**
     * Holds the amount from the most recent reward; each reward replaces it rather than adding to
     * it, and it stays 0 until one is earned.
     */
    private int coins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadsong);
        myapp = (Myapp)getApplicationContext();
        util = new Util(this);
        admanage = AdManager.getInstance();
        util.Debug_print(" ");
        util.Debug_print(" ");
        util.Debug_print("*********************************************");
        util.Debug_print("UploadSongActivity: ");
        util.Debug_print("*********************************************");
        util.Debug_print(" ");
        util.Debug_print(" ");
        // drawUI and getFileSize read the title and file name from this object, so the "rec_data"
        // extra must be present.
        rec_data = (Record_Data)getIntent().getSerializableExtra("rec_data");
        // This only starts the load; the ad is shown from the load callback, and closing it later
        // calls AdClosed, which uses views that drawUI looks up.
        set_RewardAd();
        drawUI();
        //get email address from google account
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String name = "";
        Account[] accounts = AccountManager.get(this).getAccounts();
        // Every account is checked, so when several names match the email pattern the last match
        // is kept.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                name = account.name;
            }
        }
    }
    private void drawUI(){
        need_upload_cash = findViewById(R.id.need_upload_cash);
        // The need-cash notice and the upload section both start hidden; only AdClosed makes one
        // of them visible.
        need_upload_cash.setVisibility(View.GONE);

        reload_Ad_Button = findViewById(R.id.reload_Ad_Button);
        // Each tap creates a new RewardedAd, replaces the field and shows the ad once it loads.
        reload_Ad_Button.setOnClickListener(v -> {
            set_RewardAd();
        });

        upload_ll = findViewById(R.id.upload_ll);
        upload_ll.setVisibility(View.GONE);

        TextView song_title_tv = findViewById(R.id.song_title);
        song_title_tv.setText(rec_data.getTitle());

        TextView song_size_tv = findViewById(R.id.song_size);
        song_size_tv.setText(getFileSize());


        Button upload_song_button = findViewById(R.id.upload_song_button);
        upload_song_button.setOnClickListener(v -> {
            UploadSong();
        });

    }
    private void UploadSong(){
        String url = "gs://karaoke-storage.example";
        FirebaseStorage storage = FirebaseStorage.getInstance(url);
        // Create a storage reference from our app
        StorageReference storageRef = storage.getReference();
        storageRef.child("mysongs/space.jpg");
    }
    /**
     * Divides the byte count by 1024 until it is under 1024, counting the steps to pick the unit.
     * For 1,572,864 bytes it becomes 1536 after one step and 1.5 after two, giving "1.5MB"; 500
     * bytes gives "500Byte". The pattern "###.#" keeps at most one decimal.
     */
    private String getFileSize(){
        String size_str;
        long fileSizeInBytes = 0;
        File file = new File(rec_data.getFileName());
        if(file.exists()){
            fileSizeInBytes = file.length();
            double megaBytes = fileSizeInBytes;
            int type = 0;
            while (megaBytes >= 1024){
                // After three divisions, which means 1024 MB or more, the loop stops with type 3,
                // and that lands in the default branch.
                if(type == 3)break;
                megaBytes /= 1024;
                type++;
            }
            DecimalFormat df = new DecimalFormat("###.#");
            switch (type){
                case 0:
                    size_str = df.format(megaBytes)+"Byte";
                    break;
                case 1:
                    size_str = df.format(megaBytes)+"KB";
                    break;
                case 2:
                    size_str = df.format(megaBytes)+"MB";
                    break;
                default:
                    size_str = "ZZ";
                    break;
            }
        }else{
            // A missing file yields a fixed message instead of a size.
            size_str = "파일없음";
        }

        return size_str;
    }
    private void set_RewardAd() {
        // The ad unit id comes from the AdManager singleton.
        rewardedAd = new RewardedAd(this, admanage.getrewardAd());
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            // A loaded ad is shown straight away, so loading and showing happen as one step.
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                show_RewardAd();
            }

            // On failure nothing is shown, and the upload section stays hidden until a reload
            // succeeds.
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }
    private void show_RewardAd() {
        // This is called from the load callback, so the check normally passes; otherwise it only
        // logs.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }
                // Closing runs AdClosed whether or not a reward was earned; coins then decides
                // which view is shown.
                @Override
                public void onRewardedAdClosed() {
                    AdClosed();
                }
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    coins = reward.getAmount();
                }
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display.
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }
    private void AdClosed(){
        // With a reward of 10 or more the notice hides and the upload section appears; otherwise
        // the reverse happens.
        if(coins >= 10){
            need_upload_cash.setVisibility(View.GONE);
            upload_ll.setVisibility(View.VISIBLE);
        }else{
            upload_ll.setVisibility(View.GONE);
            need_upload_cash.setVisibility(View.VISIBLE);
        }
    }
}
