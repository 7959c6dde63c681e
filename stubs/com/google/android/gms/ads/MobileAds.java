/*
 * Stand-in for Google's ads SDK: only what this app calls, and no ads are fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    /**
     * A load makes the ad loaded at once; show() uses it up, and its listener hears it open,
     * start, reward and close afterwards on the main thread.
     */
    private static class StandInRewardedVideoAd implements RewardedVideoAd {

        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            loaded = true;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener adListener) {
            listener = adListener;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            final RewardedVideoAdListener shown = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (shown != null) {
                        shown.onRewardedVideoAdOpened();
                        shown.onRewardedVideoStarted();
                        shown.onRewarded(new RewardItem() {
                        });
                        shown.onRewardedVideoAdClosed();
                    }
                }
            });
        }
    }
}
