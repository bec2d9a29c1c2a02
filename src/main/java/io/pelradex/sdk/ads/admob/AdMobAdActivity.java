/*
 * Full-screen activity that hosts an AdMob interstitial or rewarded video. onCreate first shows a
 * spinner, then reads the "adType" and "adProvider" intent extras and shows the ad that
 * AdMobManager already holds. The static field exposes the running instance so other code can
 * reach and finish it.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The full-screen screen an interstitial or rewarded video is shown on, with a spinner until the
 * ad opens. AdCallbacks.AdFinished finishes it.
 */
public class AdMobAdActivity extends Activity {
    /**
     * The most recently created instance; onDestroy clears it only when it still points to the
     * instance being destroyed.
     */
    public static AdMobAdActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        AdCallbacks adCallbacks = PelradexSDK.getInstance(this).getAdCallbacks();
        // A custom spinner from AdCallbacks is used when it returns one; otherwise the basic
        // spinner is shown.
        View spinner = adCallbacks.showAdvanceSpinner(this);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(spinner != null ? spinner : adCallbacks.showBasicSpinner(this));
        setContentView(layout);

        String adType = getIntent().getStringExtra("adType");
        LoggingUtil.d("Showing AdMob " + adType);
        AdMobManager adMobManager = AdMobManager.getInstance();
        // Any adType other than "rewardVideo" is shown as an interstitial; an "adProvider" of
        // "AdManager" picks the publisher interstitial instead of the plain one.
        if ("rewardVideo".equals(adType)) {
            AdMobRewardedVideo rewardedVideo = adMobManager.getAdMobRewardedVideo();
            rewardedVideo.getRewardedVideoAd().show(this, rewardedVideo.getRewardedVideoAdListener());
        } else if ("AdManager".equals(getIntent().getStringExtra("adProvider"))) {
            adMobManager.getAdMobInterstitial().getPublisherInterstitialAd().show();
        } else {
            adMobManager.getAdMobInterstitial().getInterstitialAd().show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the field, so clearing it without this check
        // would drop the reference to the ad screen that is still showing.
        if (activity == this) {
            activity = null;
        }
    }
}
