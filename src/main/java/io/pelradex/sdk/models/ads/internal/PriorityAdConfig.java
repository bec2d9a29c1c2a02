package io.pelradex.sdk.models.ads.internal;

/**
 * One entry of "priorityAdsConfig". network is "AdMob" or "AdManager"; adType is "banner",
 * "interstitial" or "rewardVideo". Each priority display uses up one impression. hasFill is
 * client state: cleared when a load fails, so it is not read from or written to JSON.
 */
public class PriorityAdConfig {
    private String provider;
    private String network;
    private String adType;
    private String adUnitId;
    private int impressions;
    /**
     * Defaults to true, so a newly read entry counts as filled until a load fails.
     */
    private transient boolean hasFill = true;

    public String getProvider() {
        return provider;
    }

    public String getNetwork() {
        return network;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getImpressions() {
        return impressions;
    }

    /**
     * Callers lower this after each priority display, e.g. 3 becomes 2. No lower bound is enforced
     * here.
     */
    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public boolean isHasFill() {
        return hasFill;
    }

    public void setHasFill(boolean hasFill) {
        this.hasFill = hasFill;
    }
}
