/*
 * Routes app events to the network sender and, separately, to Firebase Analytics, and keeps the
 * stored state that sending relies on. trackEvent checks a stored consent flag and the event name,
 * stamps device, session and user fields through addDefaultParameters, and posts a NetworkJob onto
 * an SDK handler. The caller's listener is parked in the SDK's shared actionListenerList under a
 * fresh UUID key, which processResponseEvent can later look up and remove. The same instance keeps
 * a capped list of recently sent events, numbered storage buckets of persisted events with a
 * stored bucket count, and two incrementing counters for event and send ids. It is a lazily
 * created singleton bound to the first Context it receives, and resetEventManager drops it so the
 * next getInstance rebuilds it from storage.
 */
package io.pelradex.sdk.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.internal.AdvertisementEvent;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.gcm.GCMUtils;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.other.LimitedSizeQueue;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManager {
    /**
     * Context from the first getInstance call; every storage, SDK and Firebase lookup in this
     * class goes through it, and contexts passed to later getInstance calls are ignored.
     */
    private Context context;

    /**
     * Volatile so that the unlocked null check in getInstance never sees a reference to a
     * half-built instance.
     */
    private static volatile EventManager mInstance = null;
    private static final Object lock = new Object();

    /**
     * Loads the recent-sent list and the current bucket number from storage. The bucket number is
     * static, so building a new instance after resetEventManager overwrites it with the stored
     * value. The IAP queue starts empty with a cap of 50 and is not read from storage here.
     */
    private EventManager(Context context) {
        this.context = context;

        recentSentEvents = retrieveRecentEvents();

        persistenceListBucketSize = getPersistenceListSize();
        recentIAPEvents = new LimitedSizeQueue<>(50);
    }

    /**
     * Once an instance exists, the context argument is unused and the same object is returned.
     */
    public static EventManager getInstance(Context context) {

        // double-checked locking
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new EventManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Runs two independent try blocks: the first sends over the network, the second logs to
     * Firebase. The second checks only the Firebase flag and the reserved-name list, not the
     * consent flag or the name rule. An exception in one block does not stop the other.
     */
    public void trackEvent(Event finalEvent, EventActionListener actionListener) {
        try {
            // The stored flag defaults to false, so until something writes it as true, events are
            // only logged as not initialised and never reach the network.
            if (PelradexSDK.getInstance(context).getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
                // Names rejected by DeviceUtil.isAlphaNumeric are logged and not sent, but the
                // Firebase block below still runs.
                if (DeviceUtil.isAlphaNumeric(finalEvent.getName())) {
                    LoggingUtil.d("Tracking event: " + finalEvent.toString());

                    // Fills in the same event object and returns it. Each call uses up one stored
                    // event id, so calling trackEvent twice with one Event gives it a new id each
                    // time.
                    final Event eventToSend = addDefaultParameters(finalEvent);

                    // Prefers the SDK's own handler and falls back to the main-thread handler. If
                    // both are null, the return exits trackEvent entirely, so the Firebase block
                    // below is skipped as well.
                    Handler senderHandler;
                    if (PelradexSDK.getInstance(context).handler != null) {
                        senderHandler = PelradexSDK.getInstance(context).handler;
                    } else if (PelradexSDK.getInstance(context).mainThreadHandler != null) {
                        senderHandler = PelradexSDK.getInstance(context).mainThreadHandler;
                    } else {
                        LoggingUtil.e("Error sending event due to sending thread not being present: " + eventToSend.getName());
                        return;
                    }

                    // Building and queuing the NetworkJob happens on the handler's thread, not the
                    // caller's, so trackEvent returns before the job exists.
                    senderHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkJob networkJob = new NetworkJob();
                            // The caller's listener is not handed to NetworkJob. This wrapper
                            // registers it in the shared map on response, then passes the response
                            // and key to PelradexSDK.processResponseEvent.
                            networkJob.addJob(context, eventToSend, new EventActionListener() {
                                @Override
                                public void onResponse(final ResponseEvent response) {
                                    //Each response gets its own key so the listener can be looked up when processing it.
                                    final String newKey = UUID.randomUUID().toString();

                                    // Trims the shared map once it holds more than 100 entries. It
                                    // removes the first 50 keys in the map's iteration order: 101
                                    // entries drop to 51 and then become 52 after the put below.
                                    // Responses whose listeners were removed here will find no
                                    // listener under their key.
                                    if (PelradexSDK.getInstance(context).actionListenerList.size() > 100) {
                                        //The HashMap list for the listeners has too many listeners! Removing 50 listeners from the list!
                                        int deleteSize = 50;
                                        int index = 0;
                                        // Stops after 50 removals or when the keys run out,
                                        // whichever comes first.
                                        for (Iterator<String> i = PelradexSDK.getInstance(context).actionListenerList.keySet().iterator(); index != deleteSize && i.hasNext(); ) {
                                            index++;
                                            i.next();
                                            i.remove();
                                        }
                                    }

                                    // Added after the trim, so the listener for this response can
                                    // never be removed by the same call.
                                    PelradexSDK.getInstance(context).actionListenerList.put(newKey, actionListener);

                                    PelradexSDK.getInstance(context).processResponseEvent(response, newKey);
                                }
                            });
                        }
                    });

                } else {
                    LoggingUtil.e("Event name is invalid! Please only use a-z, A-Z, 0-9, -, _ characters for your event name!");
                }
            } else {
                LoggingUtil.e("Pelradex SDK not initialised! Event with name: " + finalEvent.getName() + " will not be sent!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Names listed in isReservedEvent are never logged to Firebase; every other name goes
            // through unchanged.
            if (PelradexSDK.getInstance(context).firebaseInitialised && !isReservedEvent(finalEvent)) {
                Bundle eventData = new Bundle();

                // Converts each custom value by its JSON type. JSON null becomes the string
                // "null". Booleans stay booleans. Strings shorter than 100 characters are kept,
                // while longer strings match no branch and are dropped. Numbers go through
                // getAsLong, so 2.75 becomes 2. Non-empty arrays and all objects become nested
                // Bundles, and empty arrays at this level are dropped.
                for (Map.Entry<String, JsonElement> theEntry : finalEvent.customData.entrySet()) {
                    if (theEntry.getValue().isJsonNull()) {
                        eventData.putString(theEntry.getKey(), "null");
                    }

                    if (theEntry.getValue().isJsonPrimitive()) {
                        if (theEntry.getValue().getAsJsonPrimitive().isBoolean()) {
                            eventData.putBoolean(theEntry.getKey(), theEntry.getValue().getAsJsonPrimitive().getAsBoolean());
                        } else if (theEntry.getValue().getAsJsonPrimitive().isString() &&
                                theEntry.getValue().getAsJsonPrimitive().getAsString().length() < 100) {
                            eventData.putString(theEntry.getKey(), theEntry.getValue().getAsJsonPrimitive().getAsString());
                        } else if (theEntry.getValue().getAsJsonPrimitive().isNumber()) {
                            eventData.putLong(theEntry.getKey(), theEntry.getValue().getAsJsonPrimitive().getAsLong());
                        }
                    }

                    if ((theEntry.getValue().isJsonArray() && theEntry.getValue().getAsJsonArray().size() > 0) || theEntry.getValue().isJsonObject()) {
                        eventData.putBundle(theEntry.getKey(), getFirebaseBundleFromJson(theEntry.getValue()));
                    }
                }

                // Logs under the event's own name with the Bundle built above.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent(finalEvent.getName(), eventData);
                LoggingUtil.d("PelradexSDK Firebase Event: ###" + finalEvent.getName() + "### With Params: " + finalEvent.customData.toString());

            }
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Firebase Module not included (2)! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
            LoggingUtil.e(e.toString() + " : ");
            e.printStackTrace();
        }
    }

    /**
     * Hands the event straight to NetworkJob on the caller's thread. There is no consent check, no
     * default parameters, no event id and no listener wrapping, so the listener is called however
     * NetworkJob calls it. Heartbeat events are refused and only logged.
     */
    public void trackEventQueued(Event event, EventActionListener listener) {
        try {
            if (!(event instanceof HeartbeatEvent)) {
                event.setQueued(true);

                NetworkJob networkJob = new NetworkJob();
                networkJob.addJob(context, event, listener);
            } else {
                LoggingUtil.i("Event cancelled: " + event.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Used to send events from Unity which need to be made with a JSON object
    public void trackSpecialEvent(String eventName, JSONObject eventData, final EventActionListener eventActionListener) {
        // Copies each value by its runtime type in the JSONObject. Types not listed fall to the
        // else branch, so JSONObject.NULL is stored as the text "INVALID PARAMETER TYPE".
        Event event = new Event(context);
        event.setName(eventName);

        try {
            // When eventData is empty, length() is 0 and names() is never called.
            for (int i = 0; i < eventData.length(); i++) {
                String key = eventData.names().getString(i);

                if (eventData.get(key) instanceof String) {
                    event.addCustomData(key, eventData.getString(key));
                } else if (eventData.get(key) instanceof Integer) {
                    event.addCustomData(key, eventData.getInt(key));
                } else if (eventData.get(key) instanceof Boolean) {
                    event.addCustomData(key, eventData.getBoolean(key));
                } else if (eventData.get(key) instanceof Double) {
                    event.addCustomData(key, eventData.getDouble(key));
                } else if (eventData.get(key) instanceof Long) {
                    event.addCustomData(key, eventData.getLong(key));
                } else if (eventData.get(key) instanceof JSONObject) {
                    event.addCustomData(key, eventData.getJSONObject(key));
                } else if (eventData.get(key) instanceof JSONArray) {
                    event.addCustomData(key, eventData.getJSONArray(key));
                } else {
                    event.addCustomData(key, "INVALID PARAMETER TYPE");
                }
            }

            //Handle events that need more than a basic row of data.
            if (eventName.toLowerCase().trim().equals("iappurchased")) {
                //This will be the event which is ultimately tracked as it has all information
                IAPEvent iap = new IAPEvent(context);
                // The IAP event shares the very same customData object as the generic event, not a
                // copy, so later changes to either are seen by both.
                iap.setIAPPurchasedEvent();
                iap.customData = event.customData;

                String skuId = iap.getCustomDataAsString("skuId");
                String transactionId = iap.getCustomDataAsString("transactionId");

                // With both skuId and transactionId present, the event goes to
                // PelradexSDK.processIAPPurchaseEvent, and the caller's eventActionListener is not
                // passed along on this path.
                if (skuId != null && transactionId != null) {
                    LoggingUtil.d("iappurchased detected, retrieving price and currency for SKU \"" + skuId + "\"");

                    PelradexSDK.getInstance(context).processIAPPurchaseEvent(iap, skuId);
                } else {
                    // Without both ids the IAP event is tracked directly, and the response goes to
                    // the caller's listener, if any, and then to Unity.
                    LoggingUtil.d("iappurchased detected in test mode");
                    trackEvent(iap, new EventActionListener() {
                        @Override
                        public void onResponse(ResponseEvent event) {
                            if (eventActionListener != null) {
                                eventActionListener.onResponse(event);
                            }

                            PelradexSDK.getInstance(context).sendDataToUnity("OnResponseReceived", event.toJSONString(false));
                        }
                    });
                }
            } else if (eventName.toLowerCase().trim().equals("updateplayerdata")) {
                // Wallet and inventory arrive as JSON text and are re-added as parsed objects.
                // Removal happens only after a successful parse, so malformed text stays in place
                // as the original string.
                if (event.customData.has("wallet")) {
                    JSONObject walletJSON;
                    try {
                        walletJSON = new JSONObject(event.getCustomDataAsString("wallet"));
                        event.customData.remove("wallet");
                        event.addCustomData("wallet", walletJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (event.customData.has("inventory")) {
                    JSONObject inventoryJSON;
                    try {
                        inventoryJSON = new JSONObject(event.getCustomDataAsString("inventory"));
                        event.customData.remove("inventory");
                        event.addCustomData("inventory", inventoryJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Stores trackingOnly again as whatever getCustomDataAsBoolean reads for it. The
                // listener on this branch is passed straight to trackEvent, so responses are not
                // sent to Unity here.
                event.addCustomData("trackingOnly", event.getCustomDataAsBoolean("trackingOnly"));
                trackEvent(event, eventActionListener);
            } else if (eventName.toLowerCase().trim().equals("requestrewardvideo")) {
                // The custom data gathered above is discarded; a fresh AdvertisementEvent is sent,
                // and its response also bypasses Unity.
                AdvertisementEvent ae = new AdvertisementEvent(context);
                ae.setRequestRewardVideo();

                trackEvent(ae, eventActionListener);
            } else {
                // Default path for all other names: the caller's listener is called first, and
                // then the response JSON is sent to Unity as "OnResponseReceived".
                trackEvent(event, new EventActionListener() {
                    @Override
                    public void onResponse(ResponseEvent event) {
                        if (eventActionListener != null) {
                            eventActionListener.onResponse(event);
                        }

                        PelradexSDK.getInstance(context).sendDataToUnity("OnResponseReceived", event.toJSONString(false));
                    }
                });
            }
        } catch (JSONException e) {
            // A JSONException while copying values aborts the whole method, so nothing is tracked
            // for that call.
            e.printStackTrace();
        }
    }

    /**
     * Adds fields with addData, separate from the custom data. Order matters only for the event
     * id: it must be set before "id" is read back from the event.
     */
    @SuppressLint("HardwareIds")
    private Event addDefaultParameters(Event event) {
        //Check if device id feature should be disabled.
        boolean coppaEnabled = PelradexSDK.getInstance(context).isCoppaEnabled();

        // Sequential per install: the first event ever gets 0 and the next gets 1, because
        // getEventId returns the stored value before incrementing it.
        event.setEventId(EventManager.getInstance(context).getEventId());

        event.addData("id", event.getEventId());
        event.addData("ts", event.getTimestamp());
        // COPPA mode leaves out deviceId, googleAdvertisingId and androidId. uid, gcmId and every
        // other field are still added.
        if (!coppaEnabled) {
            event.addData("deviceId", UserIDGenerator.getUniqueDeviceId(context));
        }
        event.addData("uid", UserIDGenerator.getPelradexUserId(context));
        event.addData("gcmId", GCMUtils.getGCMID(context));
        Locale deviceLocale;
        // API 24 and above use the first entry of the configuration's locale list; older versions
        // read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            deviceLocale = context.getResources().getConfiguration().locale;
        }
        event.addData("locale", deviceLocale.toString());
        event.addData("appVersion", PelradexSDK.getInstance(context).appVersion);
        event.addData("apiVersion", "3.9.1");

        String pluginName = PelradexSDK.getInstance(context).getStorageUtil().getString("pluginName", null);
        String pluginVersion = PelradexSDK.getInstance(context).getStorageUtil().getString("pluginVersion", null);

        // Plugin fields are added only as a pair; if either stored value is missing, neither is
        // sent.
        if (pluginName != null && pluginVersion != null) {
            event.addData("pluginName", pluginName);
            event.addData("pluginVersion", pluginVersion);
        }

        event.addData("os", "Android");
        event.addData("osVersion", Build.VERSION.RELEASE);
        event.addData("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        event.addData("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());

        // The offset includes daylight saving and is sent as whole minutes in text. For example, a
        // one-hour zone in summer gives 3,600,000 + 3,600,000 ms divided by 60,000, which is
        // "120". A zone at minus 3:30 without DST gives "-210".
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        event.addData("timezoneOffset", offset / (1000 * 60) + "");
        event.addData("tto", SessionUtil.getTotalTimeOpen(context));
        event.addData("sessionId", SessionUtil.getSessionId(context));
        event.addData("sessionDuration", SessionUtil.getSessionDuration());
        event.addData("store", PelradexSDK.getInstance(context).getStorageUtil().getString("store", null));

        String googleAdvertisingId = PelradexConfigManager.getInstance(context).getGoogleAdvertisingId();
        if (googleAdvertisingId != null && !coppaEnabled) {
            event.addData("googleAdvertisingId", googleAdvertisingId);
        }
        // A NullPointerException while reading the Android ID is swallowed, so the field is simply
        // omitted.
        try {
            if (!coppaEnabled)
                event.addData("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (NullPointerException e) {
            //could not get Android ID
        }

        // externalUserId is added only when user data exists and both its provider and user id are
        // non-null.
        if (UserDataManager.getInstance(context).getUserData() != null) {
            String provider = UserDataManager.getInstance(context).getUserData().getProvider();
            String userId = UserDataManager.getInstance(context).getUserData().getUserID();

            if (provider != null && userId != null) {
                try {
                    JSONObject externalUserId = new JSONObject();
                    externalUserId.put("provider", provider);
                    externalUserId.put("userId", userId);

                    event.addData("externalUserId", externalUserId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Always adds externalIds, as an empty array when the SDK's map is empty, with one
        // provider/id object per map entry.
        try {
            JSONArray externalIds = new JSONArray();

            for (Map.Entry<String, String> entry : PelradexSDK.getInstance(context).externalIds.entrySet()) {
                JSONObject externalId = new JSONObject();
                externalId.put("provider", entry.getKey());
                externalId.put("id", entry.getValue());
                externalIds.put(externalId);
            }

            event.addData("externalIds", externalIds);
        } catch (JSONException e) {
            //could not add data
        }

        return event;
    }

    /**
     * Looks up the listener stored under listenerKey. Because && binds tighter than ||,
     * processData runs when there is no listener or when the listener's skipProcessing is false. A
     * listener with skipProcessing set gets the raw response without processData. Both branches
     * then call the global listener and remove the key. A null event does nothing, and its
     * listener stays in the map.
     */
    public void processResponseEvent(ResponseEvent event, String listenerKey) {
        EventActionListener eventActionListener = null;

        if (listenerKey != null) {
            eventActionListener = PelradexSDK.getInstance(context).actionListenerList.get(listenerKey);
        }

        if (event != null) {
            LoggingUtil.d("Event Received: " + event);

            if (eventActionListener != null && !eventActionListener.skipProcessing || eventActionListener == null) {
                event.processData(context);

                if (eventActionListener != null) {
                    eventActionListener.onResponse(event);
                }

                if (PelradexSDK.getInstance(context).globalEventActionListener != null) {
                    PelradexSDK.getInstance(context).globalEventActionListener.onResponse(event);
                }

                PelradexSDK.getInstance(context).actionListenerList.remove(listenerKey);
            } else {
                eventActionListener.onResponse(event);

                if (PelradexSDK.getInstance(context).globalEventActionListener != null) {
                    PelradexSDK.getInstance(context).globalEventActionListener.onResponse(event);
                }

                PelradexSDK.getInstance(context).actionListenerList.remove(listenerKey);
            }
        }
    }

    /**
     * Converts Gson JSON into nested Bundles using the same per-type rules as trackEvent. Unlike
     * the top level, a nested empty array still becomes an empty Bundle. A primitive passed in
     * directly yields an empty Bundle.
     */
    private Bundle getFirebaseBundleFromJson(JsonElement object) {
        Bundle tempBundle = new Bundle();

        if (object.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonNull()) {
                    tempBundle.putString(entry.getKey(), "null");
                }

                if (entry.getValue().isJsonPrimitive()) {
                    if (entry.getValue().getAsJsonPrimitive().isBoolean()) {
                        tempBundle.putBoolean(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsBoolean());
                    } else if (entry.getValue().getAsJsonPrimitive().isString() &&
                            entry.getValue().getAsJsonPrimitive().getAsString().length() < 100) {
                        tempBundle.putString(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsString());
                    } else if (entry.getValue().getAsJsonPrimitive().isNumber()) {
                        tempBundle.putLong(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsLong());
                    }
                }

                if (entry.getValue().isJsonArray() || entry.getValue().isJsonObject()) {
                    tempBundle.putBundle(entry.getKey(), getFirebaseBundleFromJson(entry.getValue()));
                }
            }
        } else if (object.isJsonArray()) {
            // Array items are keyed by position, and the index advances even for dropped items.
            // For example, [true, null, 5] gives key_0=true, key_1="null" and key_2=5.
            int i = 0;
            for (JsonElement obj : object.getAsJsonArray()) {
                String key = "key_" + i;
                if (obj.isJsonNull()) {
                    tempBundle.putString(key, "null");
                }

                if (obj.isJsonPrimitive()) {
                    if (obj.getAsJsonPrimitive().isBoolean()) {
                        tempBundle.putBoolean(key, obj.getAsJsonPrimitive().getAsBoolean());
                    } else if (obj.getAsJsonPrimitive().isString() &&
                            obj.getAsJsonPrimitive().getAsString().length() < 100) {
                        tempBundle.putString(key, obj.getAsJsonPrimitive().getAsString());
                    } else if (obj.getAsJsonPrimitive().isNumber()) {
                        tempBundle.putLong(key, obj.getAsJsonPrimitive().getAsLong());
                    }
                }


                if (obj.isJsonArray() || obj.isJsonObject()) {
                    tempBundle.putBundle(key, getFirebaseBundleFromJson(obj));
                }

                i++;
            }
        }

        return tempBundle;
    }

    /**
     * Builds a queue capped at 100 and replaces its list with the one stored under
     * "spilSDKRecentEventList". Missing or malformed JSON leaves an empty list.
     */
    private LimitedSizeQueue<Event> retrieveRecentEvents() {
        LimitedSizeQueue<Event> queue = new LimitedSizeQueue<>(100);

        String jsonData = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSDKRecentEventList", null);
        if (jsonData != null) {
            try {
                queue.list = PelradexSDK.getInstance(context).getGson().fromJson(jsonData, new TypeToken<ArrayList<Event>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                queue.list = new ArrayList<>();
            }
        } else {
            queue.list = new ArrayList<>();
        }
        return queue;
    }

    //store the recentEvents
    public synchronized void saveRecentEvents() {
        String resultJson = PelradexSDK.getInstance(context).getGson().toJson(recentSentEvents.list);
        PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKRecentEventList", resultJson);
    }

    public synchronized LimitedSizeQueue<Event> getRecentSentEvents() {
        return recentSentEvents;
    }

    public synchronized void addToRecentSentEvents(Event event) {
        getRecentSentEvents().add(event);
    }


    private LimitedSizeQueue<Event> recentSentEvents;

    /**
     * Number of the bucket new events are appended to, starting at 1 and stored as
     * "spilSDKPersistenceSize". Bucket n itself is stored as "spilSDKPersistenceSpilEvents"
     * followed by n.
     */
    private static int persistenceListBucketSize;

    /**
     * Returns a new list parsed from bucket listNumber, or an empty list when the bucket is
     * missing or malformed. If an Error is thrown while reading, the stored bucket is deleted as
     * well.
     */
    public synchronized ArrayList<Event> getPersistenceEventsList(int listNumber) {
        try {
            String jsonData = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSDKPersistenceSpilEvents" + listNumber, null);

            if ((jsonData != null)) {
                try {
                    return PelradexSDK.getInstance(context).getGson().fromJson(jsonData, new TypeToken<ArrayList<Event>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    return new ArrayList<>();
                }
            }
            return new ArrayList<>();
        } catch (Error e) {
            e.printStackTrace();
            ArrayList<Event> returnList = new ArrayList<>();
            PelradexSDK.getInstance(context).getStorageUtil().remove("spilSDKPersistenceSpilEvents" + listNumber);

            return returnList;
        }
    }

    /**
     * On any failure the passed list is cleared in place, so the caller's object becomes empty
     * too, and an empty bucket is written under the same key.
     */
    public synchronized void savePersistenceEventsList(ArrayList<Event> events, int listNumber) {
        try {
            String jsonData = PelradexSDK.getInstance(context).getGson().toJson(events);
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + listNumber, jsonData);
        } catch (Error e) {
            e.printStackTrace();
            events.clear();
            String jsonData = PelradexSDK.getInstance(context).getGson().toJson(events);
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + listNumber, jsonData);
        } catch (Exception e) {
            e.printStackTrace();
            events.clear();
            String jsonData = PelradexSDK.getInstance(context).getGson().toJson(events);
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + listNumber, jsonData);
        }
    }


    /**
     * Empties the caller's list, deletes the stored bucket, and lowers the bucket count by one
     * without checking which bucket was cleared. A count of 3 becomes 2, and a count of 1 stays 1.
     */
    public synchronized void clearPersistenceEventDataList(ArrayList<Event> list, int listNumber) {
        list.clear();

        PelradexSDK.getInstance(context).getStorageUtil().remove("spilSDKPersistenceSpilEvents" + listNumber);

        if (persistenceListBucketSize > 1) {
            persistenceListBucketSize = persistenceListBucketSize - 1;
            PelradexSDK.getInstance(context).getStorageUtil().putInt("spilSDKPersistenceSize", persistenceListBucketSize);
        }
    }

    /**
     * Appends to the current bucket while it holds fewer than 51 events, so a bucket holds at most
     * 51. When bucket 1 already has 51, it is re-saved unchanged, the count becomes 2, and the new
     * event starts bucket 2 alone.
     */
    public synchronized void addToPersistenceEventDataList(Event eventData) {
        ArrayList<Event> persistenceList = getPersistenceEventsList(persistenceListBucketSize);

        if (persistenceList.size() < 51) {
            persistenceList.add(eventData);

            savePersistenceEventsList(persistenceList, persistenceListBucketSize);
        } else {
            savePersistenceEventsList(persistenceList, persistenceListBucketSize);
            persistenceListBucketSize++;

            PelradexSDK.getInstance(context).getStorageUtil().putInt("spilSDKPersistenceSize", persistenceListBucketSize);
            ArrayList<Event> newBucket = new ArrayList<>();
            newBucket.add(eventData);
            savePersistenceEventsList(newBucket, persistenceListBucketSize);
        }
    }

    /**
     * Returns 1 when no count has been stored yet.
     */
    public synchronized int getPersistenceListSize() {
        return PelradexSDK.getInstance(context).getStorageUtil().getInt("spilSDKPersistenceSize", 1);
    }


    /**
     * Replaces a null list with an empty one before returning, so callers always get a usable
     * queue. This method is not synchronized and does not persist anything.
     */
    public LimitedSizeQueue<Event> getRecentIAPEvents() {
        if (recentIAPEvents.list == null) {
            recentIAPEvents.list = new ArrayList<>();

            return recentIAPEvents;
        } else {
            return recentIAPEvents;
        }
    }

    /**
     * Replaces the whole queue. A queue with a null list is repaired on the next
     * getRecentIAPEvents call.
     */
    public void setRecentIAPEvents(LimitedSizeQueue<Event> data) {
        this.recentIAPEvents = data;
    }

    private LimitedSizeQueue<Event> recentIAPEvents;

    /**
     * Reads and then writes the stored counter under this instance's lock, so two calls on this
     * instance never return the same value. It returns the value from before the increment.
     */
    public synchronized long getEventId() {
        long eventID = PelradexSDK.getInstance(context).getStorageUtil().getLong("eventId", 0);
        PelradexSDK.getInstance(context).getStorageUtil().putLong("eventId", eventID + 1);
        return eventID;
    }

    /**
     * Same scheme as getEventId with a separate "sendId" counter, so the two sequences advance
     * independently.
     */
    public synchronized long getSendId() {
        long sendId = PelradexSDK.getInstance(context).getStorageUtil().getLong("sendId", 0);
        PelradexSDK.getInstance(context).getStorageUtil().putLong("sendId", sendId + 1);
        return sendId;
    }

    /**
     * Exact, case-sensitive comparison, so "RequestConfig" or "heartbeat" is not reserved.
     */
    public static boolean isReservedEvent(Event event) {
        String eventName = event.getName();

        return eventName.equals("advertisementInit") ||
                eventName.equals("requestRewardVideo") ||
                eventName.equals("requestInterstitial") ||
                eventName.equals("requestAssetBundles") ||
                eventName.equals("requestConfig") ||
                eventName.equals("requestGameData") ||
                eventName.equals("setCurrencyLimit") ||
                eventName.equals("setItemLimit") ||
                eventName.equals("heartBeat") ||
                eventName.equals("validateSubscription") ||
                eventName.equals("initializeSdk") ||
                eventName.equals("userChange") ||
                eventName.equals("requestMissionConfig") ||
                eventName.equals("updateUserMissionData") ||
                eventName.equals("requestMoreApps") ||
                eventName.equals("requestSplashscreen") ||
                eventName.equals("requestDailyBonus") ||
                eventName.equals("droppedSplashscreen") ||
                eventName.equals("requestPromotions") ||
                eventName.equals("showPromotionScreen") ||
                eventName.equals("boughtPromotion") ||
                eventName.equals("claimToken") ||
                eventName.equals("requestServerTime") ||
                eventName.equals("userLogin") ||
                eventName.equals("userLogout") ||
                eventName.equals("userPlayAsGuest") ||
                eventName.equals("requestTieredEvents") ||
                eventName.equals("updateTieredEventProgress") ||
                eventName.equals("claimTierReward") ||
                eventName.equals("showTieredEventProgress") ||
                eventName.equals("requestUserData") ||
                eventName.equals("mergeUserData") ||
                eventName.equals("requestOtherUsersGameState") ||
                eventName.equals("updateGameState") ||
                eventName.equals("updatePlayerData") ||
                eventName.equals("advertisementInitialized") ||
                eventName.equals("bannerAvailable") ||
                eventName.equals("bannerDidClick") ||
                eventName.equals("bannerDidDisplay") ||
                eventName.equals("bannerDidHide") ||
                eventName.equals("bannerRequested") ||
                eventName.equals("bannerNotAvailable") ||
                eventName.equals("bannerDidNotDisplay") ||
                eventName.equals("bannerDidMonetize") ||
                eventName.equals("interstitialAvailable") ||
                eventName.equals("interstitialDidClick") ||
                eventName.equals("interstitialDidDisplay") ||
                eventName.equals("interstitialRequested") ||
                eventName.equals("interstitialNotAvailable") ||
                eventName.equals("interstitialDidNotDisplay") ||
                eventName.equals("interstitialDidClose") ||
                eventName.equals("interstitialDidMonetize") ||
                eventName.equals("rewardedVideoAvailable") ||
                eventName.equals("rewardedVideoDidClick") ||
                eventName.equals("rewardedVideoDidDisplay") ||
                eventName.equals("rewardedVideoRequested") ||
                eventName.equals("rewardedVideoNotAvailable") ||
                eventName.equals("rewardedVideoDidNotDisplay") ||
                eventName.equals("rewardedVideoDidClose") ||
                eventName.equals("rewardedVideoDidDismiss") ||
                eventName.equals("rewardedVideoDidClickPlay") ||
                eventName.equals("rewardedVideoDidMonetize") ||
                eventName.equals("install") ||
                eventName.equals("update") ||
                eventName.equals("privacyChanged") ||
                eventName.equals("sessionStart") ||
                eventName.equals("sessionStop") ||
                eventName.equals("error");
    }

    /**
     * Only clears the static reference, without taking the lock. Existing references keep using
     * the old instance, and the static bucket number keeps its value until a new instance reloads
     * it.
     */
    public void resetEventManager() {
        mInstance = null;
    }
}
