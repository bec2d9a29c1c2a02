/*
 * Singleton that owns the AdMob banner, interstitial and rewarded video objects and builds the ad
 * requests they load with. startAdMob must run first, because it stores the context and the
 * priority config list that getHandler and the priority lookups read. Each ad object gets this
 * manager in initialise and starts only when the backend gave it an ad unit id. The priority
 * configs are picked first-match by ad type, and an ad type's fill flags can be reset so those
 * configs become eligible again.
 */
package io.pelradex.sdk.ads.admob;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * AdMob: the banner, interstitial and rewarded video, started with the ad unit ids of the
 * "advertisementInit" reply, and the priority configs that may replace those ad units.
 */
public class AdMobManager extends BaseAdManagerImplementation {
    private static AdMobManager mInstance;

    private final AdMobBanner adMobBanner = new AdMobBanner();
    private final AdMobInterstitial adMobInterstitial = new AdMobInterstitial();
    private final AdMobRewardedVideo adMobRewardedVideo = new AdMobRewardedVideo();
    /**
     * Set only by startAdMob; getHandler resolves the SDK through it.
     */
    private Context context;
    private String testDeviceId;
    /**
     * Null until startAdMob stores the reply's list; both priority loops iterate it.
     */
    private ArrayList<PriorityAdConfig> priorityAdConfigs;
    /**
     * The config each ad type is currently using; this class only stores these through the
     * setters.
     */
    private PriorityAdConfig selectedBannerPriorityConfig;
    private PriorityAdConfig selectedInterstitialPriorityConfig;
    private PriorityAdConfig selectedRewardVideoPriorityConfig;

    public static synchronized AdMobManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdMobManager();
        }
        return mInstance;
    }

    /**
     * Starts each ad type the reply gives an ad unit id for; the interstitial loads at once.
     */
    public void startAdMob(Context context, String appId, String bannerAdUnitId, String interstitialAdUnitId, Map<String, String> interstitialCustomTargeting, String rewardVideoAdUnitId, Map<String, String> rewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfigs) {
        LoggingUtil.d("Starting AdMob with app id " + appId);
        this.context = context;
        this.priorityAdConfigs = priorityAdConfigs;
        MobileAds.initialize(context);
        // Each ad object is initialised with this manager before any start call, so all three hold
        // it even when their ad unit id is missing.
        adMobBanner.initialise(context, this);
        adMobInterstitial.initialise(context, this);
        adMobRewardedVideo.initialise(context, this);
        // A null ad unit id skips start, so that ad type stays idle.
        if (bannerAdUnitId != null) {
            adMobBanner.start(context, bannerAdUnitId, null, adMobMediationNetworks);
        }
        if (interstitialAdUnitId != null) {
            adMobInterstitial.start(context, interstitialAdUnitId, interstitialCustomTargeting, adMobMediationNetworks);
        }
        if (rewardVideoAdUnitId != null) {
            adMobRewardedVideo.start(context, rewardVideoAdUnitId, rewardVideoCustomTargeting, adMobMediationNetworks);
        }
        // AdsInitialized fires after the starts whatever ids were given, even when all three were
        // null.
        PelradexSDK.getInstance(context).getAdCallbacks().AdsInitialized();
    }

    /** The SDK's background handler, where the ads pick their config and build their requests. */
    public Handler getHandler() {
        return PelradexSDK.getInstance(context).handler;
    }

    /** AdMob requests carry no custom targeting; Ad Manager requests do. */
    public AdRequest getAdMobAdRequest(Context context, Map<String, String> customTargeting) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The test device is added only after setTestDeviceId has stored one.
        if (testDeviceId != null) {
            builder.addTestDevice(testDeviceId);
        }
        return builder.build();
    }

    public PublisherAdRequest getAdManagerAdRequest(Context context, Map<String, String> customTargeting) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // Every custom targeting pair is copied into the request; a null map adds none.
        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        if (testDeviceId != null) {
            builder.addTestDevice(testDeviceId);
        }
        return builder.build();
    }

    /**
     * The first priority config of that ad type with impressions left and no failed load since
     * the last fill; null when there is none.
     */
    public PriorityAdConfig getPriorityAdConfig(String adType) {
        // List order decides the result: with interstitial configs A (0 impressions), B (2
        // impressions, hasFill) and C (3 impressions, hasFill), A is skipped and B is returned
        // even though C has more impressions.
        for (PriorityAdConfig config : priorityAdConfigs) {
            if (adType.equals(config.getAdType()) && config.getImpressions() > 0 && config.isHasFill()) {
                return config;
            }
        }
        return null;
    }

    public void resetPriorityAdConfigsFillSettings(String adType) {
        for (PriorityAdConfig config : priorityAdConfigs) {
            // Sets hasFill back to true on every config of that type and leaves impressions as
            // they are, so getPriorityAdConfig can return them again.
            if (adType.equals(config.getAdType())) {
                config.setHasFill(true);
            }
        }
    }

    public void requestAdMobInterstitial(Context context) {
        // Passing nulls leaves the request's own details to AdMobInterstitial.
        adMobInterstitial.request(context, null, null);
    }

    public void requestAdMobRewardVideo(Context context) {
        adMobRewardedVideo.request(context, null, null);
    }

    public void setTestDeviceId(String testDeviceId) {
        this.testDeviceId = testDeviceId;
    }

    public AdMobBanner getAdMobBanner() {
        return adMobBanner;
    }

    public AdMobInterstitial getAdMobInterstitial() {
        return adMobInterstitial;
    }

    public AdMobRewardedVideo getAdMobRewardedVideo() {
        return adMobRewardedVideo;
    }

    public PriorityAdConfig getSelectedBannerPriorityConfig() {
        return selectedBannerPriorityConfig;
    }

    public void setSelectedBannerPriorityConfig(PriorityAdConfig config) {
        selectedBannerPriorityConfig = config;
    }

    public PriorityAdConfig getSelectedInterstitialPriorityConfig() {
        return selectedInterstitialPriorityConfig;
    }

    public void setSelectedInterstitialPriorityConfig(PriorityAdConfig config) {
        selectedInterstitialPriorityConfig = config;
    }

    public PriorityAdConfig getSelectedRewardVideoPriorityConfig() {
        return selectedRewardVideoPriorityConfig;
    }

    public void setSelectedRewardVideoPriorityConfig(PriorityAdConfig config) {
        selectedRewardVideoPriorityConfig = config;
    }
}
