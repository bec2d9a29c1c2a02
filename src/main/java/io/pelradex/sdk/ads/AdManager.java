package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.events.internal.AdvertisementEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The ad requests to the backend, whose "advertisement" replies (AdvertisementResponseEvent) start
 * AdMob or pick the ad to load, and the state shared by the full-screen ads.
 */
public class AdManager {
    /**
     * The singleton and its public fields are shared by every caller. Only the creation in
     * getInstance is synchronized.
     */
    private static AdManager mInstance;

    /** Set while an interstitial or rewarded video is on screen. */
    public boolean isFullScreenAdShowing;
    /** Until this time (ms) the backend allows no interstitial; set by its "show" reply. */
    public long nextTimestampInterstitial;

    public static synchronized AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /** One full-screen ad at a time, of any type. */
    public boolean checkAdIsShowing(String adType) {
        LoggingUtil.v("Called AdManager.checkAdIsShowing(" + adType + ")");
        return isFullScreenAdShowing;
    }

    /**
     * Every request is sent as an AdvertisementEvent through trackEvent, like the tracking events.
     */
    private void send(Context context, String name) {
        AdvertisementEvent event = new AdvertisementEvent(context);
        event.setName(name);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /** The reply carries the providers' setup. */
    public void requestAdvertisementInit(Context context) {
        send(context, "advertisementInit");
    }

    public void requestRewardVideo(Context context) {
        send(context, AdvertisementEvent.RequestRewardVideo);
    }

    public void requestInterstitial(Context context) {
        send(context, "requestInterstitial");
    }

    public void requestMoreApps(Context context) {
        send(context, "requestMoreApps");
    }

    /**
     * Loads the ad a "show" reply names. AdMob offers rewarded videos and interstitials only.
     */
    public void requestAd(Context context, String provider, String adType, int conditionId) {
        AdMobManager adMobManager = AdMobManager.getInstance();
        // Provider and type must match exactly, case included. Anything else reports
        // AdNotAvailable with the adType as given.
        if ("AdMob".equals(provider) && "rewardVideo".equals(adType)) {
            adMobManager.requestAdMobRewardVideo(context);
        } else if ("AdMob".equals(provider) && "interstitial".equals(adType)) {
            // The conditionId is set before the request, so the interstitial's later events carry
            // it. Rewarded videos ignore it.
            adMobManager.getAdMobInterstitial().setConditionId(conditionId);
            adMobManager.requestAdMobInterstitial(context);
        } else {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(adType);
        }
    }

    public void playInterstitial(Context context) {
        // The timestamp is 0 until a "show" reply sets it, so before that nothing waits. At
        // exactly the timestamp the interstitial is allowed.
        if (System.currentTimeMillis() < nextTimestampInterstitial) {
            LoggingUtil.d("Interstitial not shown: the backend's interval has not passed");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }
        AdMobManager.getInstance().getAdMobInterstitial().show(context);
    }

    /** No provider offers more apps. */
    public void playMoreApps(Context context) {
        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");
    }

    /** Whether an ad of that type is loaded; the type matches as in AdCallbacks. */
    public boolean isAdAvailable(String adType) {
        AdMobManager adMobManager = AdMobManager.getInstance();
        // adType must not be null. " RewardVideo " still matches, and "moreApps" falls through to
        // false.
        switch (adType.toLowerCase().trim()) {
            case "rewardvideo":
                return adMobManager.getAdMobRewardedVideo().isVideoEnabled;
            case "interstitial":
                return adMobManager.getAdMobInterstitial().isInterstitialEnabled;
            case "banner":
                return adMobManager.getAdMobBanner().isBannerEnabled;
            default:
                return false;
        }
    }
}
