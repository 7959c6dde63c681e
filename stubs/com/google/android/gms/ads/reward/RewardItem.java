/*
 * Stand-in for Google's ads SDK: only what this app calls, and no ads are fetched or shown.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
