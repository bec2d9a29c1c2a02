/*
 * Requests splash screens from the server, decides what to do with each response and opens the
 * chosen screen in WebViewActivity. requestSplashScreen only tracks an OverlayEvent.
 * processSplashscreenResponse takes a response object, shows a non-delayable web-view screen at
 * once, and keeps at most one delayable screen in delayedSplashscreen until showSplashscreen is
 * called. When a second delayable screen arrives, priority decides which one stays, and a
 * dropped-splashscreen event records both campaign ids.
 */
package io.pelradex.sdk.splashscreen;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.OverlayEvent;
import io.pelradex.sdk.models.splashscreen.PelradexSplashscreen;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashscreenManager {
    private static final Object lock = new Object();
    public static final String FEATURE_NAME = "splashScreens";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * manager.
     */
    private static volatile SplashscreenManager mInstance = null;

    private Context context;

    /**
     * A single slot holds the delayable splash screen that showSplashscreen will open. It stays
     * null when nothing is waiting.
     */
    private PelradexSplashscreen delayedSplashscreen;

    private SplashscreenManager(Context context){
        this.context = context;
    }

    public static SplashscreenManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock){
                if (mInstance == null)
                    mInstance = new SplashscreenManager(context);
            }
        }
        return mInstance;
    }

    public void requestSplashScreen(String type){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        OverlayEvent event = new OverlayEvent(context);
        event.setRequestSplashscreen();
        // A null type leaves the key out of the event instead of sending a null value.
        if(type != null)
            event.addCustomData("type", type);

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Each field is read only if present, so absent fields keep PelradexSplashscreen's defaults.
     * The whole response is also kept as a string and passed to the web view as eventData.
     */
    public void processSplashscreenResponse(JSONObject jsonObject){
        try {
            PelradexSplashscreen splashscreen = new PelradexSplashscreen();
            if(jsonObject.has("campaignId"))
                splashscreen.setCampaignId(jsonObject.getInt("campaignId"));
            if(jsonObject.has("url"))
                splashscreen.setUrl(jsonObject.getString("url"));
            if(jsonObject.has("type"))
                splashscreen.setType(jsonObject.getString("type"));
            if(jsonObject.has("isDelayable"))
                splashscreen.setDelayable(jsonObject.getBoolean("isDelayable"));
            if(jsonObject.has("priority"))
                splashscreen.setPriority(jsonObject.getInt("priority"));
            splashscreen.setData(jsonObject.toString());

            // Only the "webView" type continues past these checks, so every screen that is shown
            // or stored is a web-view screen.
            if(splashscreen.getType().equals("assetBundle"))
                //AssetBundle splash screens are not displayed
                return;

            if(!splashscreen.getType().equals("webView"))
                //Unknown type
                return;

            // A non-delayable screen opens immediately and leaves the stored delayed screen
            // untouched.
            if(!splashscreen.isDelayable()){
                displaySplashscreenView(splashscreen.getUrl(), splashscreen.getData());
                return;
            }else{
                if(delayedSplashscreen != null){
                    //Send request dropped
                    OverlayEvent event = new OverlayEvent(context);
                    event.setDroppedSplashscreen();

                    // Ties favour the newcomer. Example: the held screen has priority 3 and
                    // campaign 10, and the new one has priority 3 and campaign 11. Campaign 11 is
                    // kept, and the event reports dropped 10 and new 11. If the new priority were
                    // 2, campaign 11 would be reported as dropped instead.
                    if(splashscreen.getPriority() >= delayedSplashscreen.getPriority()){
                        //Drop the old one : Send id of dropped id and id of replacing splash screen
                        event.addCustomData("droppedSplashscreenId", delayedSplashscreen.getCampaignId());
                        event.addCustomData("newSplashscreenId", splashscreen.getCampaignId());
                        //Keep new Splash screen
                        delayedSplashscreen = splashscreen;
                    }else{
                        //Drop new one : Send id of dropped new splash screen and id of replacing old one.
                        event.addCustomData("droppedSplashscreenId", splashscreen.getCampaignId());
                        event.addCustomData("newSplashscreenId", delayedSplashscreen.getCampaignId());
                    }
                    PelradexSDK.getInstance(context).trackEvent(event, null);
                }else{
                    //Store new Splash screen
                    delayedSplashscreen = splashscreen;
                    // Availability is announced only when the slot was empty. A replacement inside
                    // an occupied slot sends the dropped event and no second availability
                    // callback.
                    PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenAvailable(delayedSplashscreen.getType());
                }
            }
        }catch (NullPointerException | JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the stored screen but leaves it in the slot. Only resetSplashscreen or the setter
     * clear it, so repeated calls open the same screen again.
     */
    public void showSplashscreen(){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        if(delayedSplashscreen == null){
            PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
            return;
        }

        displaySplashscreenView(delayedSplashscreen.getUrl(), delayedSplashscreen.getData());
    }

    private void displaySplashscreenView(String url, String data){
        // The feature flag is checked here as well because processSplashscreenResponse calls this
        // method without checking it.
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webViewUrl", url);
            intent.putExtra("eventName", "splashscreen");
            intent.putExtra("eventData", data);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context
            // that is not an Activity, such as the context this singleton may hold.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Start the activity
            context.startActivity(intent);
        }catch (NullPointerException e){
            e.printStackTrace();
            PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
        }
    }

    public PelradexSplashscreen getDelayedSplashscreen() {
        return delayedSplashscreen;
    }

    public void setDelayedSplashscreen(PelradexSplashscreen delayedSplashscreen) {
        this.delayedSplashscreen = delayedSplashscreen;
    }

    /**
     * Clears only the waiting splash screen. The singleton and its context are kept.
     */
    public void resetSplashscreen(){
        delayedSplashscreen = null;
    }
}
