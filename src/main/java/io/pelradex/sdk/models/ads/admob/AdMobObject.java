/*
 * Holds one AdMob setup as plain public fields that only the constructor fills. It has the app id,
 * one ad unit id per format, the ad type and condition id, a custom targeting map each for
 * interstitial and rewarded video, and the priority ad list. The constructor stores each argument
 * as given, so a null map or list stays null.
 */
package io.pelradex.sdk.models.ads.admob;

import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;

import java.util.ArrayList;
import java.util.Map;

public class AdMobObject {
    public String appId;
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    public String rewardVideoAdUnitId;
    public String adType;
    public int conditionId;
    public Map<String, String> interstitialCustomTargeting;
    public Map<String, String> rewardVideoCustomTargeting;
    public AdMobMediationNetworks adMobMediationNetworks;
    /**
     * The constructor keeps the caller's list reference rather than a copy, so later changes to
     * that list show here.
     */
    public ArrayList<PriorityAdConfig> priorityAdConfigs;

    public AdMobObject(String appId, String bannerAdUnitId, String interstitialAdUnitId, String rewardVideoAdUnitId, String adType, int conditionId, Map<String, String> interstitialCustomTargeting, Map<String, String> rewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfigs) {
        this.appId = appId;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        this.rewardVideoAdUnitId = rewardVideoAdUnitId;
        this.adType = adType;
        this.conditionId = conditionId;
        this.interstitialCustomTargeting = interstitialCustomTargeting;
        this.rewardVideoCustomTargeting = rewardVideoCustomTargeting;
        this.adMobMediationNetworks = adMobMediationNetworks;
        this.priorityAdConfigs = priorityAdConfigs;
    }
}
