/*
 * Wraps a Google Mobile Ads rewarded ad in the SDK's BaseAdView lifecycle. initialise builds the
 * load, show and paid-event listeners; start stores the default ad unit and targeting and enables
 * the module; request chooses between a priority configuration and the default unit and loads an
 * ad; show displays it directly or through AdMobAdActivity. Every listener reports state changes
 * to AdEvents and to the game's ad callbacks, and keeps the shared AdManager.isFullScreenAdShowing
 * flag in step. The listeners share state with AdMobManager through its selected priority config,
 * whose fill flag and impression count they update, and initialise must run before request because
 * request passes these listener fields to loadAd.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.BaseAdView;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMobRewardedVideo extends BaseAdView {

    private AdMobManager adMobManager;

    /**
     * Only start sets this to true; while it is false, request and show just answer
     * AdNotAvailable.
     */
    private boolean isRewardVideoModuleEnabled;
    private String rewardVideoAdUnitId;
    /**
     * Public readiness flag. A successful load or a show of an already loaded ad sets it true; a
     * load failure with no priority config, a failed show, or a show with nothing loaded sets it
     * false.
     */
    public boolean isVideoEnabled;
    /**
     * Only the accessors below read or write this; request does not store its requestId parameter
     * here.
     */
    private String rewardVideoRequestId;
    private Map<String, String> adMobRewardVideoCustomTargeting;
    /**
     * Stays null until onUserEarnedReward fills it, and onRewardedAdClosed uses null versus
     * non-null to choose between a dismiss report and a close report.
     */
    private JSONObject videoReward;
    /**
     * This field and the reward type below are only stored and returned by their accessors.
     */
    private String videoLocation;
    private String videoRewardType;
    /**
     * Each request replaces this with a new instance, and show reads whichever instance the latest
     * request left.
     */
    private RewardedAd rewardedVideoAd;
    private RewardedAdCallback rewardedVideoAdListener;
    private RewardedAdLoadCallback rewardedVideoAdLoadListener;
    private OnPaidEventListener rewardedVideoPaidEventListener;

    @Override
    public void initialise(Context context, BaseAdManagerImplementation implementation) {
        // The downcast needs the implementation to be an AdMobManager; any other type throws
        // ClassCastException before any listener is built.
        this.adMobManager = (AdMobManager) implementation;

        rewardedVideoAdLoadListener = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                LoggingUtil.v("Called AdMobManager.onRewardedVideoAdLoaded()");
                LoggingUtil.d("Ad is available");
                isVideoEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                // Called after every successful load, so AdMobManager can reset the priority fill
                // state it keeps for rewardVideo.
                adMobManager.resetPriorityAdConfigsFillSettings("rewardVideo");
                AdEvents.rewardVideoAvailable(context);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // A failed load also clears the shared showing flag, so a later request or show is
                // not refused because of it.
                AdManager.getInstance().isFullScreenAdShowing = false;
                LoggingUtil.v("Called AdMobManager.onRewardedVideoAdFailedToLoad(int i)");
                LoggingUtil.d("No ad available: reward video. Error: " + errorCode);
                AdEvents.rewardVideoNotAvailable(context);
                // When a priority config was used, the failure marks it as having no fill and asks
                // AdMobManager to request again instead of telling the game. Only a failure with
                // no priority config selected reaches AdNotAvailable.
                if (adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority rewarded video ad.");
                    adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);
                    adMobManager.requestAdMobRewardVideo(context);
                } else {
                    isVideoEnabled = false;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }
        };

        rewardedVideoAdListener = new RewardedAdCallback() {

            @Override
            public void onRewardedAdOpened() {
                AdManager.getInstance().isFullScreenAdShowing = true;
                // With no priority config, the display event gets the default unit id and false.
                // Otherwise it gets the config's unit id and true, and the config's impression
                // count drops by one, for example from 3 to 2.
                if (adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                    LoggingUtil.d("Default rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, rewardVideoAdUnitId, false);
                } else {
                    LoggingUtil.d("Priority rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId(), true);
                    adMobManager.getSelectedRewardVideoPriorityConfig().setImpressions(adMobManager.getSelectedRewardVideoPriorityConfig().getImpressions() - 1);
                }
            }

            @Override
            public void onRewardedAdClosed() {
                AdManager.getInstance().isFullScreenAdShowing = false;
                // A non-null reward means onUserEarnedReward ran before the close, and this is
                // reported as "close". A null reward means the user left before earning, and this
                // is reported as "dismiss".
                if (videoReward == null) {
                    AdEvents.rewardVideoDidDismiss(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "dismiss");
                } else {
                    AdEvents.rewardVideoDidClose(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "close"); //close
                }

            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                // The reward type goes into both currencyName and currencyId, and the amount is
                // stored as text, so amount 50 becomes "50". If put throws, the object stays
                // non-null, and the close is still reported as "close".
                videoReward = new JSONObject();
                try {
                    videoReward.put("currencyName", rewardItem.getType());
                    videoReward.put("currencyId", rewardItem.getType());
                    videoReward.put("reward", String.valueOf(rewardItem.getAmount()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                LoggingUtil.d("Ad failed to display with error code: " + errorCode);
                // The ad never opened, so the flag show set is cleared and the game is told.
                AdManager.getInstance().isFullScreenAdShowing = false;
                isVideoEnabled = false;
                AdEvents.rewardVideoDidNotDisplay(context);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                // If a hosting AdMobAdActivity is recorded, it is finished, because the ad it was
                // opened for did not display.
                if (AdMobAdActivity.activity != null)
                    AdMobAdActivity.activity.finish();
            }
        };

        rewardedVideoPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Passes on the paid value as currency code, precision type and amount in micros,
                // meaning millionths of the currency unit.
                AdEvents.rewardVideoDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }

    @Override
    public void start(Context context, String rewardVideoAdUnitId, Map<String, String> adRequestCustomTargetingData, AdMobMediationNetworks adNetworkClassNames) {
        // Only assigns fields. The catch logs the module-missing message if anything here throws.
        try {
            this.adMobRewardVideoCustomTargeting = adRequestCustomTargetingData;
            this.rewardVideoAdUnitId = rewardVideoAdUnitId;
            this.isRewardVideoModuleEnabled = true;
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    @Override
    public void request(final Context context, final String adUnitId, final String requestId) {
        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        // Refuses a new request while a rewarded video is showing, because request would replace
        // the rewardedVideoAd instance that the open ad and its listeners rely on.
        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Requesting a rewarded video while one is already showing is not allowed");
            return;
        }

        final Activity activity;
        try {
            // An Activity is needed for runOnUiThread below. A context that is not an Activity is
            // reported as AdNotAvailable, and nothing is loaded.
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to request AdMob Reward Video. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        try {
            // Choosing the config runs on AdMobManager's handler, and the load itself is moved
            // onto the UI thread below.
            adMobManager.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String finalAdUnitId = "";
                        String finalDisplayNetwork = "";
                        boolean finalIsPriority = false;
                        AdRequest finalAdRequest = null;
                        PublisherAdRequest finalPublisherAdRequest = null;

                        // The priority config is chosen again on every request. It stays selected
                        // in AdMobManager so the listeners can credit displays and failures to it.
                        adMobManager.setSelectedRewardVideoPriorityConfig(adMobManager.getPriorityAdConfig("rewardVideo"));

                        // There are three cases. No config uses the default unit with an
                        // AdRequest. A config with network "AdMob" uses its own unit with an
                        // AdRequest. A config with network "AdManager" uses its own unit with a
                        // PublisherAdRequest. A config with any other network leaves the unit id
                        // empty and both requests null, so the UI runnable matches neither load
                        // branch and loads nothing.
                        if (adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                            LoggingUtil.d("No priority rewarded video configuration found. Using default configuration");
                            adMobManager.setSelectedRewardVideoPriorityConfig(null);
                            finalAdUnitId = rewardVideoAdUnitId;
                            finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                            finalDisplayNetwork = "AdMob";
                        } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdMob")) {
                            LoggingUtil.d("Priority rewarded video configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());
                            finalAdUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                            finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                            finalDisplayNetwork = "AdMob";
                            finalIsPriority = true;
                        } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdManager")) {
                            LoggingUtil.d("Priority rewarded video configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());
                            finalAdUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                            finalPublisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobRewardVideoCustomTargeting);
                            finalDisplayNetwork = "AdManager";
                            finalIsPriority = true;
                        }


                        // Built with the unit id chosen above, which drops any ad the previous
                        // instance held.
                        rewardedVideoAd = new RewardedAd(context, finalAdUnitId);

                        // The values are copied into final locals because the anonymous Runnable
                        // can only capture effectively final variables, and the originals are
                        // reassigned in the branches above.
                        final String finalDisplayNetwork1 = finalDisplayNetwork;
                        final AdRequest finalAdRequest1 = finalAdRequest;
                        final String finalAdUnitId1 = finalAdUnitId;
                        final boolean finalIsPriority1 = finalIsPriority;
                        final PublisherAdRequest finalPublisherAdRequest1 = finalPublisherAdRequest;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (rewardedVideoAd != null) {

                                    // The Pelradex UID is sent both as the verification user id
                                    // and inside the custom data JSON, so the backend receives it
                                    // in both places.
                                    JSONObject serverValidationParameters = configureServerValidationParameters(context);
                                    // Verification options are attached before loadAd so the load
                                    // is made with them, and the custom data is the JSON text
                                    // built by configureServerValidationParameters.
                                    ServerSideVerificationOptions serverSideVerificationOptions = new ServerSideVerificationOptions.Builder()
                                            .setUserId(PelradexSDK.getInstance(context).getPelradexUID())
                                            .setCustomData(serverValidationParameters.toString())
                                            .build();

                                    rewardedVideoAd.setServerSideVerificationOptions(serverSideVerificationOptions);
                                    rewardedVideoAd.setOnPaidEventListener(rewardedVideoPaidEventListener);

                                    // An instance that already reports loaded is announced as
                                    // available without loading again. Otherwise the matching
                                    // request type is loaded, and the requested event is sent
                                    // after loadAd returns.
                                    if (rewardedVideoAd.isLoaded()) {
                                        LoggingUtil.d("Ad is available");
                                        isVideoEnabled = true;
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                                    } else {
                                        if (finalDisplayNetwork1.equals("AdMob")) {
                                            rewardedVideoAd.loadAd(finalAdRequest1, rewardedVideoAdLoadListener);
                                            AdEvents.rewardedVideoRequested(context, finalAdUnitId1, finalIsPriority1);
                                        } else if (finalDisplayNetwork1.equals("AdManager")) {
                                            rewardedVideoAd.loadAd(finalPublisherAdRequest1, rewardedVideoAdLoadListener);
                                            AdEvents.rewardedVideoRequested(context, finalAdUnitId1, finalIsPriority1);
                                        }
                                    }

                                } else {
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                                }

                            }
                        });

                    } catch (NoClassDefFoundError | Exception e) {
                        // NoClassDefFoundError is caught along with Exception so that missing
                        // Google Mobile Ads classes at runtime are logged instead of crashing the
                        // handler thread.
                        e.printStackTrace();
                        LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
                    }

                }
            });

        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    @Override
    public void show(final Context context) {
        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        // Applies the same guards as request: the module is enabled, no ad is showing, and the
        // context is an Activity.
        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Showing a rewarded video while one is already showing is not allowed");
            return;
        }

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to show AdMob Reward Video. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (rewardedVideoAd != null) {
                        if (rewardedVideoAd.isLoaded()) {
                            LoggingUtil.d("Opening AdMob Reward Video Activity");
                            // The flag is set before the ad opens. onRewardedAdOpened sets it
                            // again, and onRewardedAdClosed and onRewardedAdFailedToShow clear it.
                            AdManager.getInstance().isFullScreenAdShowing = true;
                            // Ads served through the one mediation adapter class named here are
                            // shown directly against the caller's activity. All others start
                            // AdMobAdActivity with the extra adType set to "rewardVideo", and only
                            // this second path reports AdStart to the game.
                            if (rewardedVideoAd.getResponseInfo() != null && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName() != null && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) {
                                rewardedVideoAd.show(activity, rewardedVideoAdListener);
                            } else {
                                Intent rewardVideoIntent = new Intent(context, AdMobAdActivity.class);
                                rewardVideoIntent.putExtra("adType", "rewardVideo");
                                // NEW_TASK lets startActivity launch the activity from the context
                                // that was passed in.
                                rewardVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PelradexSDK.getInstance(context).getAdCallbacks().AdStart("rewardVideo");
                                context.startActivity(rewardVideoIntent);
                            }
                        } else {
                            LoggingUtil.d("No rewarded video ad loaded. Stopping show.");
                            isVideoEnabled = false;
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                            AdEvents.rewardVideoNotAvailable(context);
                            // A priority config that produced no loaded ad is marked as having no
                            // fill, so AdMobManager can pass it over.
                            if (adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                                adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);
                            }
                        }
                    } else {
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                        AdEvents.rewardVideoDidNotDisplay(context);
                        // This branch reads the selected config through
                        // AdMobManager.getInstance(), not through the adMobManager field set in
                        // initialise.
                        if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                            AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while showing is reported as not displayed and not available,
                    // so the game still gets an answer.
                    e.printStackTrace();
                    AdEvents.rewardVideoDidNotDisplay(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }
        });
    }

    /**
     * hide has no effect for this ad type.
     */
    @Override
    public void hide(Context context) {
    }

    /**
     * Builds the custom data passed with the server-side verification options.
     *
     * @return JSON object with parameters that the backend uses to validate the rewarded video
     */
    private JSONObject configureServerValidationParameters(Context context) {

        // The object carries deviceId only when COPPA is not enabled, plus uid, packageName, the
        // fixed os value "Android" and an externalIds array. For example, a map with the entry
        // {"a":"7"} becomes [{"provider":"a","id":"7"}], and an empty map gives []. If a
        // JSONException occurs, the object is returned with whatever fields were added before it.
        JSONObject serverValidationParameters = new JSONObject();

        try {
            if (!PelradexSDK.getInstance(context).isCoppaEnabled())
                serverValidationParameters.put("deviceId", PelradexSDK.getInstance(context).getDeviceId());

            serverValidationParameters.put("uid", PelradexSDK.getInstance(context).getPelradexUID());

            serverValidationParameters.put("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());
            serverValidationParameters.put("os", "Android");

            JSONArray externalIds = new JSONArray();
            for (Map.Entry<String, String> externalId : PelradexSDK.getInstance(context).externalIds.entrySet()) {
                JSONObject externalIdJSON = new JSONObject();
                externalIdJSON.put("provider", externalId.getKey());
                externalIdJSON.put("id", externalId.getValue());
                externalIds.put(externalIdJSON);
            }
            serverValidationParameters.put("externalIds", externalIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serverValidationParameters;
    }

    public String getRewardVideoRequestId() {
        return rewardVideoRequestId;
    }

    public void setRewardVideoRequestId(String rewardVideoRequestId) {
        this.rewardVideoRequestId = rewardVideoRequestId;
    }

    public String getRewardVideoAdUnitId() {
        return rewardVideoAdUnitId;
    }

    public Map<String, String> getAdMobRewardVideoCustomTargeting() {
        return adMobRewardVideoCustomTargeting;
    }

    public void setAdMobRewardVideoCustomTargeting(Map<String, String> adMobRewardVideoCustomTargeting) {
        this.adMobRewardVideoCustomTargeting = adMobRewardVideoCustomTargeting;
    }

    /**
     * Returns the reward filled by onUserEarnedReward. The setter below can replace or clear it,
     * which decides whether the next close is reported as "close" or "dismiss".
     */
    public JSONObject getVideoReward() {
        return videoReward;
    }

    public void setVideoReward(JSONObject videoReward) {
        this.videoReward = videoReward;
    }

    public String getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(String location) {
        this.videoLocation = location;
    }

    public String getVideoRewardType() {
        return videoRewardType;
    }

    public void setVideoRewardType(String videoRewardType) {
        this.videoRewardType = videoRewardType;
    }

    /**
     * Returns the instance created by the latest request, or null before the first request.
     */
    public RewardedAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    /**
     * Returns the show callback built by initialise, or null if initialise has not run.
     */
    public RewardedAdCallback getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }
}
