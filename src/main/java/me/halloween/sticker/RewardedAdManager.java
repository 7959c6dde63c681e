/*
 * Keeps one rewarded video ad in a static field. loadRewardedAd requests it with the configured
 * unit id, and callers check isRewardedAdLoaded. A caller may fetch the ad through getRewardedAd
 * to attach a listener, then calls show, which plays it and clears the field.
 */
package me.halloween.sticker;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class RewardedAdManager {

    private static RewardedVideoAd rewardedAd;

    public static void loadRewardedAd(Context context) {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.loadAd(context.getResources().getString(R.string.rewarded_id),
                new AdRequest.Builder().build());
    }

    public static boolean isRewardedAdLoaded() {
        return rewardedAd != null ? rewardedAd.isLoaded() : false;
    }

    public static RewardedVideoAd getRewardedAd() {
        return rewardedAd;
    }

    public static void show() {
        if (rewardedAd != null) {
            rewardedAd.show();
            rewardedAd = null;
        }
    }
}
