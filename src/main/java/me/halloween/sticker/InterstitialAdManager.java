/*
 * Holds one interstitial ad in a static field shared across the app. loadInterstitialAd builds a
 * new ad and requests it, and isInterstitialAdLoaded reports whether it is ready.
 * showInterstitialAd displays the ad and then drops the reference, so another load must follow
 * each show.
 */
package me.halloween.sticker;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {

    private static InterstitialAd interstitialAd;

    public static void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(context
                .getResources().getString(R.string.interestial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public static boolean isInterstitialAdLoaded() {
        return interstitialAd != null ? interstitialAd.isLoaded() : false;
    }

    public static void showInterstitialAd() {
        if(interstitialAd != null) {
            interstitialAd.show();
            // Clearing the field makes isInterstitialAdLoaded return false until
            // loadInterstitialAd is called again.
            interstitialAd = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
