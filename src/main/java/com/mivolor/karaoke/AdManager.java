/*
 * Holds ad unit ID strings in one lazily created shared instance. getNativeAd returns media_Ad
 * rather than native_Ad, getPlayAd returns play_Ad and getrewardAd returns reward_Ad; the other
 * public fields are read directly.
 */
package com.mivolor.karaoke;

public class AdManager {
    private static AdManager singleton;
    public String AdmobID = "YOUR_ADMOB_APP_ID";
    public String fullAd = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String native_Ad = "YOUR_NATIVE_AD_UNIT_ID";
    private String media_Ad = "YOUR_MEDIA_AD_UNIT_ID";
    public String reward_Ad = "YOUR_REWARD_AD_UNIT_ID";
    private String play_Ad = "YOUR_PLAY_AD_UNIT_ID";

    public String samplefullAd = "ca-app-pub-3940256099942544/1033173712";
    private String sampleBanner = "ca-app-pub-3940256099942544/6300978111";
    public String sampleNativeAdvanced = "ca-app-pub-3940256099942544/2247696110";
    public String samplereward_Ad = "ca-app-pub-3940256099942544/5224354917";

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static AdManager getInstance() {
        if (singleton == null)
            singleton = new AdManager();

        return singleton;
    }

    public String getNativeAd() {
        return media_Ad;
    }

    public String getPlayAd() {
        return play_Ad;
    }

    public String getrewardAd() {
        return reward_Ad;
    }
}
