/*
 * Caches tiered events and each event's progress in one overview object and exchanges them with
 * the SDK's event tracking. The request, update, claim and show methods check the feature flag,
 * build a TierEvent with custom data and pass it to trackEvent. The process methods take incoming
 * custom data, update the cached maps, grant rewards and report through the tiered-event
 * callbacks. The update and claim requests read names from cached events, so
 * processRequestTieredEvent must have filled the cache first. The getters return Gson JSON of the
 * cache, and one shared instance holds it until it is reset.
 */
package io.pelradex.sdk.tier;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.TierEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.tier.TieredEvent;
import io.pelradex.sdk.models.tier.TieredEventProgress;
import io.pelradex.sdk.models.tier.TieredEventTier;
import io.pelradex.sdk.models.tier.TieredEventsOverview;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TieredEventsManager {

    /**
     * Guards only instance creation in getInstance; cache reads and writes take no lock.
     */
    private static final Object lock = new Object();
    /**
     * This feature flag is checked by requestTieredEvents, updateTierProgress, claimTierReward,
     * showTierProgress and getAllTieredEvents. The other constants are JSON keys, plus the
     * CURRENCY, ITEM and GACHA reward type values.
     */
    public static final String FEATURE_NAME = "tieredEvents";
    public static final String TieredEventId = "tieredEventId";
    public static final String TieredEvents = "tieredEvents";
    public static final String TierEventName = "tieredEventName";
    public static final String EntityId = "entityId";
    public static final String EntityType = "entityType";
    public static final String EntityAmount = "entityAmount";
    public static final String TierName = "tierName";
    public static final String Tiers = "tiers";
    public static final String Id = "id";
    public static final String Rewards = "rewards";
    public static final String Currency = "CURRENCY";
    public static final String Item = "ITEM";
    public static final String Progress = "progress";
    public static final String Gacha = "GACHA";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread sees a
     * fully constructed instance.
     */
    private static volatile TieredEventsManager mInstance = null;
    private Gson gson;
    private Context context;
    /**
     * This is replaced with an empty overview by resetTieredEvents.
     */
    private TieredEventsOverview tieredEventsOverview;

    private TieredEventsManager(Context context) {
        this.tieredEventsOverview = new TieredEventsOverview();
        this.context = context;
        this.gson = PelradexSDK.getInstance(context).getGson();
    }

    /**
     * The unlocked null check is the fast path. The second check inside the lock stops two threads
     * that both saw null from each building an instance. The Context from the first call is kept;
     * later arguments are ignored until a reset.
     */
    public static TieredEventsManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new TieredEventsManager(context);
                }
            }
        }
        return mInstance;
    }

    public void requestTieredEvents() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }
        // The request carries no custom data; the event list and progress come back through
        // processRequestTieredEvent.
        TierEvent event = new TierEvent(this.context);
        event.setRequestTieredEvent();

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Entries are put into the existing maps by id, so an id seen again is replaced and ids
     * missing from this payload remain. Both the tieredEvents and progress arrays are required. A
     * missing key or an unparsable entry goes to tieredEventsNotAvailable and leaves any entries
     * already added in the cache.
     */
    public void processRequestTieredEvent(JSONObject customData) {
        try {
            JSONArray tieredEvents = customData.getJSONArray(TieredEvents);

            for (int i = 0; i < tieredEvents.length(); i++) {
                TieredEvent tieredEvent = gson.fromJson(tieredEvents.getJSONObject(i).toString(), TieredEvent.class);
                tieredEventsOverview.getTieredEvents().put(
                        tieredEvent.getId(),
                        tieredEvent);
            }

            JSONArray progressData = customData.getJSONArray(Progress);

            for (int i = 0; i < progressData.length(); i++) {
                TieredEventProgress tieredEventProgress = gson.fromJson(progressData.getJSONObject(i).toString(), TieredEventProgress.class);
                tieredEventsOverview.getProgress().put(
                        tieredEventProgress.getTieredEventId(),
                        tieredEventProgress);
            }

            // The available callback fires only after both arrays have been fully stored.
            PelradexSDK.getInstance(this.context).getTieredEventCallbacks().tieredEventsAvailable();
        } catch (Exception ex) {
            PelradexSDK.getInstance(this.context).getTieredEventCallbacks().tieredEventsNotAvailable();
            ex.printStackTrace();
        }
    }

    public void updateTierProgress(int tieredEventId, int tierId, int entityId, String entityType, int entityAmount) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }
        TierEvent event = new TierEvent(this.context);
        event.setUpdateTierProgress();
        event.addCustomData(TieredEventId, tieredEventId);
        // The cached event is used without a null check, so tieredEventId must already be in the
        // cache; a missing id throws before anything is tracked.
        event.addCustomData(TierEventName, tieredEventsOverview.getTieredEvents().get(tieredEventId).getName());
        event.addCustomData(EntityId, entityId);
        event.addCustomData(EntityType, entityType);
        event.addCustomData(EntityAmount, entityAmount);

        // The first tier whose id equals tierId supplies the name. Example: with tiers 1 "Bronze"
        // and 2 "Silver", tierId 2 sends "Silver", and tierId 3 leaves the name as an empty
        // string.
        String tiername = "";
        for (TieredEventTier tier: tieredEventsOverview.getTieredEvents().get(tieredEventId).getTiers()) {
            if (tier.getId() == tierId) {
                tiername = tier.getName();
                break;
            }
        }

        event.addCustomData(TierName, tiername);

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The whole payload is read as one progress object. It replaces the cached progress for its
     * tieredEventId before tieredEventUpdated receives it, and any parse failure reports
     * TieredEventUpdateProgressError.
     */
    public void processUpdateTierProgress(JSONObject customData) {
        try {
            TieredEventProgress tieredEventProgress = gson.fromJson(customData.toString(), TieredEventProgress.class);
            tieredEventsOverview.getProgress().put(
                    tieredEventProgress.getTieredEventId(),
                    tieredEventProgress);
            PelradexSDK.getInstance(this.context).getTieredEventCallbacks().tieredEventUpdated(tieredEventProgress);
        } catch (Exception ex) {
            ex.printStackTrace();
            PelradexSDK.getInstance(this.context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventUpdateProgressError);
        }
    }

    public void claimTierReward(int tieredEventId, int tierId) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }
        // Unlike updateTierProgress, an id that is not cached is reported through the error
        // callback instead of being used.
        TieredEvent tieredEvent = tieredEventsOverview.getTieredEvents().get(tieredEventId);
        if (tieredEvent == null) {
            PelradexSDK.getInstance(this.context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventClaimTierError);
            return;
        }

        TierEvent event = new TierEvent(this.context);
        event.setClaimTierReward();
        event.addCustomData(TieredEventId, tieredEventId);
        event.addCustomData(TierEventName, tieredEventsOverview.getTieredEvents().get(tieredEventId).getName());

        String tiername = "";
        for (TieredEventTier tier: tieredEventsOverview.getTieredEvents().get(tieredEventId).getTiers()) {
            if (tier.getId() == tierId) {
                tiername = tier.getName();
                break;
            }
        }

        event.addCustomData(TierName, tiername);

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * For each claimed tier in the payload, this grants its rewards on the client, labelled with
     * the tier name, and then forwards the unchanged payload to the open web page. Rewards go into
     * the wallet or inventory through the SDK, or through the unique-item callback.
     */
    public void processClaimTierReward(JSONObject customData) {
        try {
            int tieredEventId = customData.getInt(TieredEventId);
            JSONArray tiers = customData.getJSONArray(Tiers);

            for (int i = 0; i < tiers.length(); i++) {
                int tierId = tiers.getJSONObject(i).getInt(Id);

                String tiername = "";
                // The event must be cached. A missing one throws, lands in the catch and reports
                // TieredEventClaimTierError, and rewards already granted for earlier tiers stay
                // granted.
                for (TieredEventTier tier: tieredEventsOverview.getTieredEvents().get(tieredEventId).getTiers()) {
                    if (tier.getId() == tierId) {
                        tiername = tier.getName();
                        break;
                    }
                }

                JSONArray rewards = tiers.getJSONObject(i).getJSONArray(Rewards);
                for (int j = 0; j < rewards.length(); j++) {
                    Reward reward = gson.fromJson(rewards.getJSONObject(j).toString(), Reward.class);

                    // CURRENCY goes to the wallet. ITEM and GACHA both look up the item
                    // definition. Any other type is skipped without error.
                    if (reward.type.equals(Currency)) {
                        PelradexSDK.getInstance(context).addCurrencyToWallet(reward.id, reward.amount, "Tiered Reward From Client", tiername, "sdk", null, false);
                    } else if (reward.type.equals(Item) || reward.type.equals(Gacha)) {
                        Item item = PelradexGameDataManager.getInstance(context).getItem(reward.id);
                        // An unknown item ends the whole method: later rewards and tiers are not
                        // granted, the bridge is not notified, and only the user-data ItemNotFound
                        // callback fires.
                        if (item == null) {
                            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
                            return;
                        } else {
                            // Unique items get a random UUID and are passed to the new-unique-item
                            // callback with the tier id instead of addItemToInventory;
                            // reward.amount is not used for them.
                            if (item.isUnique()) {
                                UniquePlayerItem newItem = new UniquePlayerItem(item);
                                newItem.setUniqueId(UUID.randomUUID().toString());
                                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(newItem, 0, 0, tierId, "Tiered Reward From Client");
                            } else {
                                PelradexSDK.getInstance(context).addItemToInventory(reward.id, reward.amount, "Tiered Reward From Client", tiername, "sdk", null, false);
                            }
                        }
                    }
                }
            }

            // The payload reaches the page through the JavaScript bridge only when
            // WebViewActivity.getActivity returns an instance.
            WebViewActivity activity = WebViewActivity.getActivity();
            if (activity != null) {
                activity.javascriptBridge.nativeMessage("claimTierReward", customData.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PelradexSDK.getInstance(this.context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventClaimTierError);
        }
    }

    public void showTierProgress(int tieredEventId) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }
        // An event that is not cached reports TieredEventShowProgressError and tracks nothing.
        TieredEvent tieredEvent = tieredEventsOverview.getTieredEvents().get(tieredEventId);
        if (tieredEvent == null) {
            PelradexSDK.getInstance(this.context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
            return;
        }

        TierEvent event = new TierEvent(this.context);
        event.setShowTierProgress();
        event.addCustomData(TieredEventId, tieredEventId);
        event.addCustomData(TierEventName, tieredEventsOverview.getTieredEvents().get(tieredEventId).getName());

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * With the feature disabled this returns an empty JSON array "[]" whatever is cached.
     * Otherwise it returns every cached event as a JSON array.
     */
    public String getAllTieredEvents() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            List<TieredEvent> eventList = new ArrayList<>();
            return gson.toJson(eventList);
        }
        List<TieredEvent> eventList = new ArrayList<>(this.tieredEventsOverview.getTieredEvents().values());
        return gson.toJson(eventList);
    }

    /**
     * These two getters skip the feature check. For an id that is not cached, Gson serializes null
     * as the string "null".
     */
    public String getTieredEvent(int tieredEventId) {
        TieredEvent event = this.tieredEventsOverview.getTieredEvents().get(tieredEventId);
        return gson.toJson(event);
    }

    public String getTieredEventProgress(int tieredEventId) {
        TieredEventProgress progress = this.tieredEventsOverview.getProgress().get(tieredEventId);
        return gson.toJson(progress);
    }

    /**
     * This returns the live cache object itself, so changes made through it affect what the
     * manager reads.
     */
    public TieredEventsOverview getTieredEventsOverview() { return this.tieredEventsOverview; }

    /**
     * This clears the cache on this instance and drops the singleton, so the next getInstance
     * builds a new manager with the Context it is given.
     */
    public void resetTieredEvents() {
        this.tieredEventsOverview = new TieredEventsOverview();
        mInstance = null;
    }
}
