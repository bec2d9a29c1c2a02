package io.pelradex.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataUpdateReasons;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page named by the "webViewUrl" extra (splash screens, promotion and tier pages, and
 * the daily bonus when "eventName" is "dailyBonus"). The page gets "javascriptBridge" to talk to
 * the SDK; once loaded it receives the "eventData" extra as a message named by "eventName".
 * Opening and closing are reported as the daily bonus's or the splash screen's callbacks.
 */
public class WebViewActivity extends Activity {

    /**
     * Holds the most recently created instance. onDestroy clears it only while it still points to
     * that instance, so a newer web view is not lost when an older one is destroyed.
     */
    private static WebViewActivity activity;

    public JavascriptBridge javascriptBridge;

    private WebView webView;

    private boolean dailyBonus;

    /**
     * The open web view, or null when none is open.
     */
    public static WebViewActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        final String eventName = getIntent().getStringExtra("eventName");
        final String eventData = getIntent().getStringExtra("eventData");
        // Any other eventName, or none, counts as a splash screen for the open and close
        // callbacks.
        dailyBonus = "dailyBonus".equals(eventName);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        javascriptBridge = new JavascriptBridge();
        // The page calls this object as javascriptBridge.postMessage(name, json). It is added
        // before loadUrl so it exists when the page's scripts run.
        webView.addJavascriptInterface(javascriptBridge, "javascriptBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sent only when both extras are given. It is sent again each time a page finishes
                // loading in this view.
                if (eventName != null && eventData != null) {
                    javascriptBridge.nativeMessage(eventName, eventData);
                }
            }
        });
        setContentView(webView);

        String url = getIntent().getStringExtra("webViewUrl");
        LoggingUtil.v("Opening url: " + url);
        webView.loadUrl(url);

        // Opening is reported right after the load starts, not when the page finishes.
        if (dailyBonus) {
            PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusOpen();
        } else {
            PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenOpen();
        }
    }

    /**
     * Reports the close and finishes; the page's "close" and the back button come here.
     */
    public void close() {
        // The close is reported before finish, through the same callback set that reported the
        // open.
        if (dailyBonus) {
            PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusClosed();
        } else {
            PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenClosed();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        // Only cleared if no newer web view has replaced this one meanwhile.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public class JavascriptBridge {

        /**
         * Passes a message to the page as nativeMessage(name, json), both as strings, on the UI
         * thread.
         */
        @JavascriptInterface
        public void nativeMessage(String name, String json) {
            // JSONObject.quote turns each string into a JavaScript string literal, so quotes or
            // line breaks in the data cannot break the call. For example, name levelStart gives
            // nativeMessage("levelStart", "{...}"). The page receives the JSON as text, not as an
            // object.
            final String script = "nativeMessage(" + JSONObject.quote(name) + ", " + JSONObject.quote(json) + ")";
            // Bridge methods are called off the UI thread, but the WebView may only be used on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }

        /**
         * A message from the page, its data a JSON object. Purchases, gacha, promotions and tier
         * claims go to their managers, which answer through nativeMessage; "openShop" and "reward"
         * go to the game as SplashScreenOpenShop and SplashScreenData.
         */
        @JavascriptInterface
        public void postMessage(String name, String json) {
            LoggingUtil.d("Web view message: " + name + " " + json);
            Context context = getApplicationContext();
            try {
                // Null or empty data is read as {}. Malformed JSON throws and ends up in the catch
                // below, dropping the message.
                JSONObject data = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
                // Names not listed are ignored.
                switch (name) {
                    case "close":
                        close();
                        break;
                    case "buyBundle":
                        // A missing or non-numeric id throws JSONException here. The message is
                        // then logged and dropped, and no manager is called.
                        UserDataManager.getInstance(context).getPlayerDataManager().buyBundle(data.getInt("bundleId"), PlayerDataUpdateReasons.Splashscreen, null, "splashscreen", null, null);
                        break;
                    case "openGacha":
                        UserDataManager.getInstance(context).getPlayerDataManager().openGacha(data.getInt("gachaId"), PlayerDataUpdateReasons.Splashscreen, null, "splashscreen", null, false);
                        break;
                    case "getBundlePromotion":
                        PromotionsManager.getInstance(context).getBundlePromotionForWeb(data.getInt("bundleId"));
                        break;
                    case "getPackagePromotion":
                        PromotionsManager.getInstance(context).getPackagePromotionForWeb(data.getString("packageId"));
                        break;
                    case "claimTierReward":
                        TieredEventsManager.getInstance(context).claimTierReward(data.getInt("tieredEventId"), data.getInt("tierId"));
                        break;
                    case "collectDailyBonus":
                        DailyBonusManager.getInstance(context).collectDailyBonus();
                        break;
                    case "openShop":
                        PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenOpenShop();
                        break;
                    case "reward":
                        PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenData(data.toString());
                        break;
                }
            } catch (JSONException e) {
                LoggingUtil.e("Web view message not understood: " + e.getMessage());
            }
        }
    }
}
