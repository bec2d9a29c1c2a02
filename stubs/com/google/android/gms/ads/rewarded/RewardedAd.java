// Stand-in for AdMob's RewardedAd: loads answer on the main looper (failing with
// MobileAds.failLoadsWithErrorCode when set); show runs opened, reward earned
// (MobileAds.rewardType/rewardAmount) and closed, as a viewer who watches to the end, or fails
// with MobileAds.failShowsWithErrorCode when set.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class RewardedAd {
    private final String adUnitId;
    private ServerSideVerificationOptions verification;
    private boolean loaded;
    private ResponseInfo responseInfo;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verification = options;
    }

    /** Kept for the caller; the stand-in ads earn nothing, so it is never called. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        load(callback);
    }

    public void loadAd(PublisherAdRequest request, RewardedAdLoadCallback callback) {
        load(callback);
    }

    private void load(RewardedAdLoadCallback callback) {
        Log.i("AdMob", "rewarded loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            int error = MobileAds.failLoadsWithErrorCode;
            if (error >= 0) {
                callback.onRewardedAdFailedToLoad(error);
                return;
            }
            loaded = true;
            responseInfo = new ResponseInfo(MobileAds.mediationAdapterClassName);
            callback.onRewardedAdLoaded();
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        final boolean wasLoaded = loaded;
        loaded = false;
        final String type = MobileAds.rewardType;
        final int amount = MobileAds.rewardAmount;
        final int error = wasLoaded ? MobileAds.failShowsWithErrorCode : 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error >= 0) {
                callback.onRewardedAdFailedToShow(error);
                return;
            }
            callback.onRewardedAdOpened();
            // AdMob sends the user id and custom data to the app's server-side verification
            // callback; this stub only logs them.
            if (verification != null) {
                Log.i("AdMob", "reward verification userId=" + verification.userId + " customData=" + verification.customData);
            }
            callback.onUserEarnedReward(new RewardItem() {
                public String getType() { return type; }

                public int getAmount() { return amount; }
            });
            callback.onRewardedAdClosed();
        });
    }
}
