/*
 * Holds the daily bonus the server offers and takes it through request, reply, display and
 * collection. requestDailyBonus tracks an event, and its reply reaches processDailyBonusResponse,
 * which stores url and config and tells the callbacks whether a bonus exists. showDailyBonus opens
 * a web page with that config. collectDailyBonus grants the current day's rewards, clears both
 * fields and closes the page. All of this state lives in one lazily created instance shared by
 * every caller.
 */
package io.pelradex.sdk.dailybonus;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.userdata.playerdata.PlayerDataUpdateReasons;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps the daily bonus the server offers: the page's url and the config
 * {currentDay, days[{rewards[]}]}. Collecting grants the current day's rewards once.
 */
public class DailyBonusManager {
    private static final Object lock = new Object();
    /**
     * The field is volatile so that the double-checked lock in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile DailyBonusManager mInstance = null;

    private Context context;
    private String url;
    private JSONObject config;

    private DailyBonusManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static DailyBonusManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new DailyBonusManager(context);
                }
            }
        }
        return mInstance;
    }

    public void requestDailyBonus() {
        Event event = new Event(context);
        event.setName("requestDailyBonus");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * A reply without url or config means there is no bonus to collect.
     */
    public void processDailyBonusResponse(JSONObject data) {
        url = data.optString("url", null);
        config = data.optJSONObject("config");
        // Both fields are cleared together, so a later show or collect never sees half a bonus.
        if (url == null || config == null) {
            url = null;
            config = null;
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            return;
        }
        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusAvailable(config.toString());
    }

    public String getDailyBonusConfig() {
        return config != null ? config.toString() : null;
    }

    /**
     * Opens the page, which gets the config as the message "dailyBonus".
     */
    public void showDailyBonus() {
        if (url == null) {
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("eventName", "dailyBonus");
        // config is non-null here because url and config are always set and cleared together.
        intent.putExtra("eventData", config.toString());
        // This flag lets startActivity run from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the current day's currencies and items, reports them and closes the page. The bonus is
     * then used up until the next reply offers one.
     */
    public void collectDailyBonus() {
        if (config == null) {
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            return;
        }
        try {
            // currentDay counts from one, so with currentDay 2 the rewards come from days[1]. A
            // missing key or an out-of-range day throws JSONException before anything is cleared
            // or granted.
            JSONArray rewards = config.getJSONArray("days").getJSONObject(config.getInt("currentDay") - 1).getJSONArray("rewards");
            // The bonus is cleared before any reward is granted, so the same day cannot be
            // collected twice.
            url = null;
            config = null;
            PelradexSDK sdk = PelradexSDK.getInstance(context);
            for (Reward reward : sdk.getGson().fromJson(rewards.toString(), Reward[].class)) {
                // Reward types other than CURRENCY, ITEM and GACHA are skipped here but still
                // appear in the reported list.
                if (reward.type.equals("CURRENCY")) {
                    sdk.addCurrencyToWallet(reward.id, reward.amount, PlayerDataUpdateReasons.DailyBonus, null, "sdk", null, false);
                } else if (reward.type.equals("ITEM") || reward.type.equals("GACHA")) {
                    sdk.addItemToInventory(reward.id, reward.amount, PlayerDataUpdateReasons.DailyBonus, null, "sdk", null, false);
                }
            }
            sdk.getDailyBonusCallbacks().dailyBonusReward(rewards.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page is closed even when reading the rewards failed.
        WebViewActivity activity = WebViewActivity.getActivity();
        if (activity != null) {
            activity.close();
        }
    }
}
