// Stand-in for Google Mobile Ads (AdMob) setup. There is no ad server: the ad stand-ins in this
// package load and show local placeholder ads, steered by the static settings below.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /** AdMob error code every load fails with (3 = no fill); -1 lets loads succeed. */
    public static volatile int failLoadsWithErrorCode = -1;
    /** Error code every rewarded ad's show fails with; -1 lets shows run. */
    public static volatile int failShowsWithErrorCode = -1;
    /** Mediation adapter reported by a loaded ad's ResponseInfo; null means none. */
    public static volatile String mediationAdapterClassName;
    /** Reward a rewarded ad grants when shown. */
    public static volatile String rewardType = "reward";
    public static volatile int rewardAmount = 1;

    public static void initialize(Context context) {
        Log.i("AdMob", "initialize");
    }
}
