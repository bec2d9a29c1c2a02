/*
 * Turns an advertisement response into AdMob work in two steps. The constructor parses the
 * response by action. For init it collects the AdMob app id, ad unit ids, targeting maps and AdMob
 * priority configs. For show it records either the ad to request or the ad type that is not
 * available and the next interstitial timestamp. Later, processData acts only on what the
 * constructor stored: init starts AdMob, and show requests the ad or reports it unavailable
 * through the ad callbacks.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.admob.AdMobObject;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdvertisementResponseEvent extends ResponseEvent {
    private AdMobObject adMobObject = null;
    private String notAvailableAdType = "";
    private long nextTimestampInterstitial;
    /**
     * Package-private, so only this package builds it, from a generic ResponseEvent whose
     * responseData it reads.
     */
    AdvertisementResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called AdvertisementResponseEvent.constructor(ResponseEvent responseEvent)");
        // Any parse failure is printed and stops the parsing; the setName, setType, setAction and
        // setIds copy still runs, so processData finds the action.
        try {
            // Actions other than init and show are parsed to nothing here, and processData ignores
            // them too.
            if (responseEvent.getAction().toLowerCase().trim().equals("init")) {
                ArrayList<PriorityAdConfig> priorityAdConfigs = null;
                // priorityAdsConfig is optional; when absent the AdMob object still gets an empty
                // priority list, not null.
                if (responseEvent.responseData.has("priorityAdsConfig")) {
                    Type priorityAdsConfigListType = new TypeToken<ArrayList<PriorityAdConfig>>() {
                    }.getType();
                    // The TypeToken keeps the PriorityAdConfig element type for Gson, which a
                    // plain ArrayList class would lose to erasure.
                    priorityAdConfigs = new Gson().fromJson(responseEvent.responseData.getJSONArray("priorityAdsConfig").toString(), priorityAdsConfigListType);

                }
                // providers is required for init: getJSONObject throws when it is missing, parsing
                // ends with adMobObject null, and processData starts nothing.
                JSONObject providersObject = responseEvent.responseData.getJSONObject("providers");
                // Only the AdMob entry is read; other providers in the object are ignored.
                if (providersObject.has("AdMob")) {
                    String appId;
                    String bannerAdUnitId = null;
                    String interstitialAdUnitId = null;
                    String rewardVideoAdUnitId = null;
                    Map<String, String> interstitialAdMobCustomTargeting = null;
                    Map<String, String> rewardVideoCustomTargeting = null;
                    AdMobMediationNetworks adMobMediationNetworks = null;
                    ArrayList<PriorityAdConfig> adMobPriorityConfigs = new ArrayList<>();

                    // appId is required once AdMob is present, while banner, interstitial and
                    // rewardVideo are each optional and leave their ad unit ids null when absent.
                    appId = providersObject.getJSONObject("AdMob").getString("appId");
                    if (providersObject.getJSONObject("AdMob").has("banner")) {
                        bannerAdUnitId = providersObject.getJSONObject("AdMob").getJSONObject("banner").getString("adUnitId");
                    }
                    if (providersObject.getJSONObject("AdMob").has("interstitial")) {
                        interstitialAdUnitId = providersObject.getJSONObject("AdMob").getJSONObject("interstitial").getString("adUnitId");
                        // The targeting map stays null unless a targeting object exists; each of
                        // its keys is copied with its value read as a string.
                        if (providersObject.getJSONObject("AdMob").getJSONObject("interstitial").has("targeting")) {
                            interstitialAdMobCustomTargeting = new HashMap<>();
                            JSONObject adMobInterstitialTargeting = providersObject.getJSONObject("AdMob").getJSONObject("interstitial").getJSONObject("targeting");
                            for (Iterator<String> iter = adMobInterstitialTargeting.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                interstitialAdMobCustomTargeting.put(key, adMobInterstitialTargeting.getString(key));
                            }
                        }
                    }
                    if (providersObject.getJSONObject("AdMob").has("rewardVideo")) {
                        rewardVideoAdUnitId = providersObject.getJSONObject("AdMob").getJSONObject("rewardVideo").getString("adUnitId");
                        if (providersObject.getJSONObject("AdMob").getJSONObject("rewardVideo").has("targeting")) {
                            rewardVideoCustomTargeting = new HashMap<>();
                            JSONObject adMobRewardVideoTargeting = providersObject.getJSONObject("AdMob").getJSONObject("rewardVideo").getJSONObject("targeting");
                            for (Iterator<String> iter = adMobRewardVideoTargeting.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                rewardVideoCustomTargeting.put(key, adMobRewardVideoTargeting.getString(key));
                            }
                        }
                    }
                    // Keeps only entries whose provider is AdMob, so entries for other providers
                    // never reach startAdMob.
                    if (priorityAdConfigs != null) {
                        for (PriorityAdConfig config : priorityAdConfigs) {
                            if (config.getProvider().equals("AdMob")) {
                                adMobPriorityConfigs.add(config);
                            }
                        }
                    }
                    // The null adType and zero conditionId fill slots that only the show path
                    // uses; mediation networks are always null here because nothing assigns them.
                    adMobObject = new AdMobObject(appId, bannerAdUnitId, interstitialAdUnitId, rewardVideoAdUnitId, null, 0, interstitialAdMobCustomTargeting, rewardVideoCustomTargeting, adMobMediationNetworks, adMobPriorityConfigs);
                }
            } else if (responseEvent.getAction().toLowerCase().trim().equals("show")) {
                // Defaults to available, so a show response without this field goes straight to
                // the provider switch.
                boolean available = true;
                if (responseEvent.responseData.has("available")) {
                    available = responseEvent.responseData.getBoolean("available");
                    if(!available) {
                        if(responseEvent.responseData.has("status")) {
                            LoggingUtil.d(responseEvent.responseData.getString("status"));
                        }

                        // adType is required when the ad is unavailable; if it is missing, parsing
                        // stops, notAvailableAdType stays empty and nextTimestampInterstitial
                        // stays 0.
                        notAvailableAdType = responseEvent.responseData.getString("adType");

                        if (responseEvent.responseData.has("secondsToInterstitial")) {
                            LoggingUtil.d("The timer for interstitials has been set to: " + responseEvent.responseData.getString("secondsToInterstitial") + " seconds");
                        }

                        // Kept for processData, which copies it to AdManager; without it the field
                        // stays 0.
                        if (responseEvent.responseData.has("nextTimestamp")) {
                            LoggingUtil.d("Interstitial not available due to backend timer");
                            nextTimestampInterstitial = responseEvent.responseData.getLong("nextTimestamp");
                        }
                    }
                }
                if (available) {
                    // Only AdMob creates an ad object; any other provider leaves adMobObject null,
                    // so processData reports AdNotAvailable with an empty ad type.
                    switch (responseEvent.responseData.getString("provider")) {
                        case "AdMob":
                            String adMobAdType = responseEvent.responseData.getString("adType");
                            // conditionId is 0 when the response omits it.
                            int conditionId = 0;
                            if (responseEvent.responseData.has("conditionId")) {
                                conditionId = responseEvent.responseData.getInt("conditionId");
                            }
                            adMobObject = new AdMobObject(null, null, null, null, adMobAdType, conditionId, null, null, null, null);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        setName(responseEvent.getName());
        setType(responseEvent.getType());
        setAction(responseEvent.getAction());
        setIds(responseEvent.getIds());
        // The same responseData object is shared with the source event, not copied.
        responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for AdvertisementResponseEvent");
        // Normalised as in the constructor, so an action such as " Show " reaches the same branch
        // in both.
        String action = getAction().toLowerCase().trim();
        if(action.equals("init")) {
            // Null when the init data had no AdMob provider or parsing failed; AdMob is then not
            // started.
            if(adMobObject != null) {
                PelradexSDK.getInstance(context).startAdMob(adMobObject.appId, adMobObject.bannerAdUnitId, adMobObject.interstitialAdUnitId, adMobObject.interstitialCustomTargeting, adMobObject.rewardVideoAdUnitId, adMobObject.rewardVideoCustomTargeting, adMobObject.adMobMediationNetworks, adMobObject.priorityAdConfigs);
            }
        } else if(action.equals("show")) {
            // Non-null here only when the show response was available and its provider was AdMob.
            if(adMobObject != null) {
                PelradexSDK.getInstance(context).requestAd("AdMob", adMobObject.adType, adMobObject.conditionId);
            } else {
                // The timestamp is stored on AdManager before the callback, so code reacting to
                // AdNotAvailable already sees it.
                AdManager.getInstance().nextTimestampInterstitial = nextTimestampInterstitial;
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(notAvailableAdType);
                // Cleared after the callback, so a second processData call on this object would
                // report a null ad type.
                notAvailableAdType = null;
            }
        }
    }

    public AdMobObject getAdMobObject() {
        return adMobObject;
    }
}
