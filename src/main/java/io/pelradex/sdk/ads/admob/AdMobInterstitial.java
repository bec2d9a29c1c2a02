/*
 * Drives Google Mobile Ads interstitials for the SDK, keeping a plain InterstitialAd for AdMob
 * units and a PublisherInterstitialAd for AdManager priority units. initialise must run first: it
 * stores the AdMobManager and builds the ad listener shared by both ad objects, plus a paid-event
 * listener. start stores the default unit id and targeting and enables the module. request then
 * chooses the default unit or the manager's selected priority config on the manager's handler, and
 * loads or reuses an ad on the activity's UI thread. show checks that the ad for the selected
 * network is loaded, then shows it directly or opens AdMobAdActivity; when nothing is ready it
 * requests again. The listener callbacks report to AdEvents and the host callbacks, update the
 * AdManager full-screen flag, adjust the selected priority config's fill and impressions, and ask
 * the manager for the next ad after a close or failed load.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.BaseAdView;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;

public class AdMobInterstitial extends BaseAdView {

    /**
     * Set in initialise by casting the base manager; start, request, show and the listeners all
     * dereference it, so initialise must come before any of them.
     */
    private AdMobManager adMobManager;

    /**
     * Set true only by start; while it is false, request and show answer AdNotAvailable at once
     * and do nothing else.
     */
    private boolean isInterstitialModuleEnabled;
    /**
     * Set true when a load succeeds and false when show finds nothing ready.
     */
    public boolean isInterstitialEnabled;

    /**
     * One listener built in initialise and attached to both ad objects, so AdMob and AdManager
     * loads report through the same callbacks and the same conditionId.
     */
    private AdListener interstitialAdListener;
    private OnPaidEventListener interstitialPaidEventListener;

    /**
     * Both ad objects are recreated together in createInterstitialAdViews; this one serves the
     * default unit and AdMob priority units.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Serves priority configs whose network is AdManager.
     */
    private PublisherInterstitialAd publisherInterstitialAd;

    /**
     * Stored by start and passed to the request builder for either network on each request.
     */
    private Map<String, String> adMobInterstitialCustomTargeting;

    /**
     * Passed to every AdEvents call here; set from outside through setConditionId and reset to 0
     * after a close, after a failed load with no priority fallback, or when show finds nothing
     * ready.
     */
    private int conditionId;

    private String interstitialAdUnitId;
    /**
     * A fresh random UUID for each request call that gets past the showing check.
     */
    private String interstitialRequestId;

    /**
     * Casts the manager and builds the two listeners but loads nothing; the ad objects the
     * listeners attach to are created later, by request.
     */
    @Override
    public void initialise(final Context context , BaseAdManagerImplementation baseAdManagerImplementation) {
        adMobManager = (AdMobManager) baseAdManagerImplementation;

        interstitialAdListener = new AdListener() {

            // A failed load clears the full-screen flag and reports the failure first; only then
            // does it choose between retrying with the manager and telling the host app that
            // nothing is available.
            @Override
            public void onAdFailedToLoad(int error) {

                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.interstitialNotAvailable(context, conditionId);

                //Try and load a priority ad
                if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority interstitial ad.");

                    //Indicate this config failed to fill
                    adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);

                    //Request a new ad
                    adMobManager.requestAdMobInterstitial(context);

                } else { //No priority config to fall back on

                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");

                    // Reset only on this final failure, so a priority retry keeps the same
                    // condition id for its events.
                    conditionId = 0;
                }
            }

            @Override
            public void onAdClosed() {

                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.interstitialDidClose(context, conditionId);
                PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "interstitial", "close");
                // Cleared before the next load is asked for, so that load's events carry 0 unless
                // the id is set again.
                conditionId = 0;

                //Load next
                adMobManager.requestAdMobInterstitial(context);
            }

            @Override
            public void onAdOpened() {

                // Set on open and cleared on close or failed load.
                AdManager.getInstance().isFullScreenAdShowing = true;

                if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {

                    LoggingUtil.d("Default interstitial displayed");
                    AdEvents.interstitialDidDisplay(context, conditionId, interstitialAdUnitId, false);

                } else { //Display a priority ad

                    LoggingUtil.d("Priority interstitial displayed");
                    AdEvents.interstitialDidDisplay(context, conditionId, adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId(), true);
                    // Each open of a priority ad uses up one impression; for example, a config
                    // holding 3 impressions holds 2 after this display.
                    adMobManager.getSelectedInterstitialPriorityConfig().setImpressions(adMobManager.getSelectedInterstitialPriorityConfig().getImpressions() -1);
                }
            }

            @Override
            public void onAdClicked() {

                AdEvents.interstitialDidClick(context, conditionId);
            }

            @Override
            public void onAdLoaded() {

                // On a fill, the interstitial is marked enabled and reported as available before
                // the manager resets the interstitial priority fill settings.
                isInterstitialEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                AdEvents.interstitialAvailable(context, conditionId);
                adMobManager.resetPriorityAdConfigsFillSettings("interstitial");
            }
        };

        // Attached only to the plain InterstitialAd in createInterstitialAdViews, not to the
        // publisher ad.
        interstitialPaidEventListener = new OnPaidEventListener() {

            @Override
            public void onPaidEvent(AdValue adValue) {

                // Forwards the value in micros unchanged; for example, 1500 micros means 0.0015 in
                // the given currency.
                AdEvents.interstitialDidMonetize(context,
                        adValue.getCurrencyCode(),
                        adValue.getPrecisionType(),
                        adValue.getValueMicros());
            }
        };
    }

    /**
     * Records the default unit and targeting and enables the module before asking the manager to
     * request. If Google Ads classes are absent, a NoClassDefFoundError is thrown; the catch turns
     * it into a log message instead of a crash.
     */
    @Override
    public void start(final Context context, String adUnitId, Map<String,String> customTargeting, AdMobMediationNetworks mediationNetworks) {

        try {
            interstitialAdUnitId = adUnitId;
            isInterstitialModuleEnabled = true;
            this.adMobInterstitialCustomTargeting = customTargeting;

            adMobManager.requestAdMobInterstitial(context);

        } catch (NoClassDefFoundError | Exception e){
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    @Override
    public void request(final Context context, String adUnitId, final String appidentifier) {

        // Without start nothing is configured, so the caller gets AdNotAvailable right away.
        if (!isInterstitialModuleEnabled) {

            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }

        // While an interstitial is on screen, no request is made and the else branch only logs.
        if (!AdManager.getInstance().checkAdIsShowing("interstitial")) {

            // The views are created again only once an ad has been used up, so a loaded ad, a load
            // in progress and a request still waiting to set its unit id are kept.
            if (interstitialAd == null || isUsedUp(interstitialAd) || isUsedUp(publisherInterstitialAd)) {
                createInterstitialAdViews(context);
            }

            //Generate a request identifier
            interstitialRequestId = UUID.randomUUID().toString();

            //Make sure the context belongs to an activity
            final Activity activity;
            // runOnUiThread needs an Activity, so a context of any other kind ends the request
            // with AdNotAvailable.
            try {
                activity = (Activity) context;
            } catch (NullPointerException | ClassCastException e) {

                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");

                LoggingUtil.e("Failed to request AdMob Interstitial. Context doesn't belong to an activity.");
                return;
            }

            //Prepare the request on the manager's handler
            try {
                // Priority selection runs inside a runnable posted to the manager's handler.
                // Errors inside the runnable are caught there; this outer catch covers only the
                // post itself.
                adMobManager.getHandler().post(new Runnable() {
                    public void run() {

                        try {
                            //Check if player has 'priority' ads which should be displayed instead of the default adUnitId
                            adMobManager.setSelectedInterstitialPriorityConfig(adMobManager.getPriorityAdConfig("interstitial"));

                            // Left empty when no branch below matches, for example a priority
                            // config naming another network; the UI step then reports
                            // AdNotAvailable.
                            String finalDisplayNetwork = "";
                            AdRequest finalAdRequest = null;
                            PublisherAdRequest finalPublisherAdRequest = null;

                            String finalAdUnitToSend = null;
                            boolean finalIsPriority = false;

                            //Check if a priority config is available
                            if (adMobManager.getSelectedInterstitialPriorityConfig() == null) { //No available priority adUnitId's

                                LoggingUtil.d("No priority interstitial configuration found. Using default configuration");

                                adMobManager.setSelectedInterstitialPriorityConfig(null);
                                // A unit id is set only on an object that has none, so each ad
                                // object keeps its first unit id until createInterstitialAdViews
                                // replaces it.
                                if (interstitialAd.getAdUnitId() == null) {
                                    interstitialAd.setAdUnitId(interstitialAdUnitId);
                                }
                                finalAdUnitToSend = interstitialAdUnitId;

                                finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                                finalDisplayNetwork = "AdMob";

                            } else { //Priority adUnitId available

                                //Check which network it belongs to
                                if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) { //AdMob ad

                                    LoggingUtil.d("Priority interstitial configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                                    if (interstitialAd.getAdUnitId() == null) {
                                        interstitialAd.setAdUnitId(adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                                    }
                                    finalAdUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();

                                    // Marked as priority so the requested event can tell priority
                                    // loads apart from the default unit.
                                    finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                                    finalDisplayNetwork = "AdMob";
                                    finalIsPriority = true;

                                } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) { //AdManager ad

                                    LoggingUtil.d("Priority interstitial configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                                    // AdManager units go on the publisher ad and use the AdManager
                                    // request builder instead of the AdMob one.
                                    if (publisherInterstitialAd.getAdUnitId() == null) {
                                        publisherInterstitialAd.setAdUnitId(adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                                    }
                                    finalAdUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();

                                    finalPublisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobInterstitialCustomTargeting);
                                    finalDisplayNetwork = "AdManager";
                                    finalIsPriority = true;
                                }
                            }

                            //Request an ad
                            final String finalDisplayNetwork1 = finalDisplayNetwork;
                            // Final copies let the UI-thread runnable capture the values chosen on
                            // the handler.
                            final String finalAdUnitToSend1 = finalAdUnitToSend;
                            final boolean finalIsPriority1 = finalIsPriority;
                            final AdRequest finalAdRequest1 = finalAdRequest;
                            final PublisherAdRequest finalPublisherAdRequest1 = finalPublisherAdRequest;
                            // The isLoaded and isLoading checks and loadAd all run on the
                            // activity's UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    //Check which network we have
                                    if (finalDisplayNetwork1.equals("AdMob") && interstitialAd != null
                                            && interstitialAd.getAdUnitId() != null) { //AdMob ad

                                        // If an ad is already cached, it is reported as available
                                        // again and no new load is made; a load in progress
                                        // answers through the listener.
                                        if (interstitialAd.isLoaded()) { //Ad is already loaded

                                            LoggingUtil.d("Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");

                                            PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                                            AdEvents.interstitialAvailable(context, conditionId);

                                        } else if (!interstitialAd.isLoading()) { //Need to request

                                            // The requested event fires only when a new load
                                            // actually starts, not for a cached ad or a load still
                                            // in progress.
                                            AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend1, finalIsPriority1);
                                            interstitialAd.loadAd(finalAdRequest1);
                                        }

                                    } else if (finalDisplayNetwork1.equals("AdManager") &&
                                            publisherInterstitialAd != null
                                            && publisherInterstitialAd.getAdUnitId() != null) { //AdManager ad

                                        // Same choice as for AdMob: report a cached ad, start a
                                        // load, or wait for one in progress, here on the publisher
                                        // ad.
                                        if (publisherInterstitialAd.isLoaded()) { //Ad is already loaded

                                            LoggingUtil.d("Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");

                                            PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                                            AdEvents.interstitialAvailable(context, conditionId);

                                        } else if (!publisherInterstitialAd.isLoading()) { //Need to request

                                            AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend1, finalIsPriority1);
                                            publisherInterstitialAd.loadAd(finalPublisherAdRequest1);
                                        }

                                    } else {

                                        // Reached when the network is empty or the chosen ad
                                        // object has no unit id.
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                                    }
                                }
                            });

                        } catch (NoClassDefFoundError | Exception e) {
                            // An error inside the runnable cannot reach the outer catch, so
                            // AdNotAvailable is also reported here.
                            e.printStackTrace();
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
                        }
                    }
                });

            } catch (NoClassDefFoundError|Exception e) {
                e.printStackTrace();
                LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
            }

        } else {
            LoggingUtil.d("Requesting an interstitial while one is already showing is not allowed");
        }
    }

    /**
     * Decides readiness from the priority selection made by the last request, then displays on the
     * UI thread; with nothing ready, it marks the config as unfilled and starts a fresh request.
     */
    @Override
    public void show(final Context context) {

        if (!isInterstitialModuleEnabled) {

            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }

        if (!AdManager.getInstance().checkAdIsShowing("interstitial")) {

            //Null check context
            final Activity activity;
            try {
                activity = (Activity) context;

                // Casting null raises no error, so this check sends a null context into the same
                // catch as a context that is not an activity.
                if (activity == null) {
                    throw new NullPointerException();
                }
            } catch (NullPointerException | ClassCastException e) {
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                LoggingUtil.e("Failed to show AdMob Interstitial. Context doesn't belong to an activity.");
                return;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {

                    try {

                        // Readiness follows the network of the selected config, so a loaded ad on
                        // the other network is not shown.
                        boolean adIsReady = false;
                        String displayNetwork = "";

                        //No priority config has been found
                        if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {

                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                adIsReady = true;
                                displayNetwork = "AdMob";
                            }

                        } else { //Priority config is available

                            //AdMob config
                            if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {

                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    adIsReady = true;
                                    displayNetwork = "AdMob";
                                }

                            } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) { //AdManager config

                                if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
                                    adIsReady = true;
                                    displayNetwork = "AdManager";
                                }
                            }
                        }

                        //Check if we have an ad to play
                        if (adIsReady) {

                            LoggingUtil.d("Opening AdMob Interstitial Activity");

                            AdManager.getInstance().isFullScreenAdShowing = true;

                            // Ads filled through the Unity mediation adapter are shown directly
                            // from this activity; every other ad is opened through
                            // AdMobAdActivity.
                            if (interstitialAd.getResponseInfo() != null &&
                                    interstitialAd.getResponseInfo().getMediationAdapterClassName() != null &&
                                    interstitialAd.isLoaded() &&
                                    interstitialAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) { //Unity ad

                                interstitialAd.show();

                            } else { //Show through the ad activity

                                // adProvider carries the network chosen above, AdMob or AdManager,
                                // together with the ad type.
                                Intent intent = new Intent(context, AdMobAdActivity.class);
                                intent.putExtra("adType", "interstitial");
                                intent.putExtra("adProvider", displayNetwork);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // AdStart is sent only on this path, not for the direct Unity
                                // show.
                                PelradexSDK.getInstance(context).getAdCallbacks().AdStart("interstitial");
                                context.startActivity(intent);
                            }

                        } else {

                            LoggingUtil.d("No interstitial ad loaded. Stopping current show.");

                            //Ad not available
                            isInterstitialEnabled = false;

                            // Reports the failed show before the condition id is reset, so the
                            // event still carries the current id.
                            AdEvents.interstitialNotAvailable(context, conditionId);

                            //Reset
                            conditionId = 0;

                            // Marking the selected config as unfilled comes before the retry;
                            // request picks a priority config again from the manager.
                            if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                                adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
                            }

                            // The retry goes through the full request path, including the module
                            // and showing checks.
                            request(context, null, null);
                        }

                    } catch (Exception e) {

                        // Any exception during display, such as a failing startActivity, is
                        // reported to the host as not available and to AdEvents as not displayed.
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                        AdEvents.interstitialDidNotDisplay(context, conditionId);

                        e.printStackTrace();
                    }
                }
            });

        } else {
            LoggingUtil.d("Showing an interstitial while one is already showing is not allowed");
        }
    }

    /**
     * Does nothing; a close is reported only through onAdClosed.
     */
    @Override
    public void hide(final Context context) {}

    /**
     * Builds fresh ad objects for the given context and attaches the shared listener to both; an
     * ad loaded in the old objects is dropped.
     */
    private void createInterstitialAdViews(Context context) {

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.setOnPaidEventListener(interstitialPaidEventListener);

        publisherInterstitialAd = new PublisherInterstitialAd(context);
        publisherInterstitialAd.setAdListener(interstitialAdListener);
    }

    /** An ad given its unit id that holds no loaded ad and no load in progress. */
    private static boolean isUsedUp(InterstitialAd ad) {
        // An object with no unit id yet does not count as used up, so a freshly created pair is
        // not rebuilt again on the next request.
        return ad.getAdUnitId() != null && !ad.isLoaded() && !ad.isLoading();
    }

    public String getInterstitialRequestId() {
        return interstitialRequestId;
    }

    /**
     * Replaces the id that request generates; the next request overwrites it with a new UUID.
     */
    public void setInterstitialRequestId(String interstitialRequestId) {
        this.interstitialRequestId = interstitialRequestId;
    }

    //Getters and setters
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public PublisherInterstitialAd getPublisherInterstitialAd() {
        return publisherInterstitialAd;
    }

    public int getConditionId() {
        return conditionId;
    }

    /**
     * Listeners read the field when events fire, so a new value applies to the next event
     * reported.
     */
    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }
}
