/*
 * Mutable splash screen record in which every field has a getter and a setter, so it can be filled
 * field by field as well as loaded.
 */
package io.pelradex.sdk.models.splashscreen;

/**
 * A splash screen offered by the server. type is "webView" or "assetBundle"; data holds the whole
 * server JSON for the page.
 */
public class PelradexSplashscreen {
    private int campaignId;
    private String url;
    private String type;
    private boolean delayable;
    private int priority;
    /**
     * data is kept as a string rather than a parsed object, so the JSON is passed on as text.
     */
    private String data;

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDelayable() {
        return delayable;
    }

    public void setDelayable(boolean delayable) {
        this.delayable = delayable;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
