package io.pelradex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionBuilder;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.thread.PelradexHandlerThread;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared base for the SDK entry point. The constructor starts a background handler thread and a
 * main-looper handler; the heartbeat timer posts to whichever handler is available, and the
 * performance timer only to handler.
 */
public abstract class PelradexSDKBase {
    /**
     * Static, so these flags are shared by every instance in the process rather than per object.
     */
    protected static boolean sdkComponentsInitialised = false;
    protected static boolean sdkFeaturesInitialised = false;
    public boolean firebaseInitialised; //Flag representing if Firebase has been initialised successfully
    public String appVersion = "0.0.0"; //Default value in case the app version cannot be read.
    public Context context;
    public Handler handler;
    private StorageUtil storageUtil;
    private final Gson gson;
    public Handler mainThreadHandler;
    protected PelradexHandlerThread handlerThread;
    public boolean isShowingAgeGate;
    public boolean isShowingPrivacyPolicy;
    protected boolean isAppRunning;
    protected boolean sdkInitialised;
    public LinkedHashMap<String, EventActionListener> actionListenerList = new LinkedHashMap<>();
    public EventActionListener globalEventActionListener;
    public HashMap<String, String> externalIds = new HashMap<>();
    private Runnable heartbeatRunnable; //Runnable that executes the heartbeat events.
    private Runnable performanceRunnable; //Runnable that executes performance stats recordings
    private String pelradexToken = null;
    public InitializationOptions initializationOptions;
    protected boolean isCoppaSet = false;
    protected boolean coppaEnabled = false;

    /**
     * Static: setting the environment on any instance changes it for all instances in the process.
     */
    private static PelradexEnvironment ENVIRONMENT = PelradexEnvironment.PRODUCTION;

    private boolean isUnitTesting;

    PelradexSDKBase(Context ctx) {
        LoggingUtil.v("Called PelradexSDKBase.Constructor(Context context)");
        context = ctx;

        //Creation of a handler thread
        handlerThread = new PelradexHandlerThread("PelradexHandlerThread");
        // The context is handed over before start() so the thread has it as soon as it runs.
        handlerThread.setContext(context);
        handlerThread.start();

        //Creation of main thread handler
        mainThreadHandler = new Handler(Looper.getMainLooper());

        storageUtil = StorageUtil.getInstance(ctx);
        gson = new Gson();

        // If the package info cannot be read, appVersion keeps its "0.0.0" default and
        // construction carries on.
        try {
            //Read the app version from the package information.
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after storageUtil and gson are assigned, because both are passed in here.
        FeaturesUtil.initFeaturesInformation(storageUtil, gson);
    }

    /**
     * Lazily re-fetches the storage instance if the field has been cleared; otherwise returns the
     * cached one.
     */
    public StorageUtil getStorageUtil() {
        if (storageUtil == null) {
            storageUtil = StorageUtil.getInstance(context);
        } else {
            return storageUtil;
        }
        return storageUtil;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Track an {@link Event}.
     * @param event The {@link Event} instance to track.
     */
    public void trackEvent(Event event) {
        LoggingUtil.v("Called PelradexSDKBase.trackEvent(final Event event)");

        trackEvent(event, null);
    }

    /**
     * Track an {@link Event}.
     * @param event             The {@link Event} instance to track.
     * @param actionListener    The {@link EventActionListener} to be notified of the Event result.
     */
    public synchronized void trackEvent(Event event, EventActionListener actionListener) {
        LoggingUtil.v("Called PelradexSDKBase.trackEvent(final Event event, final EventActionListener actionListener)");
        EventManager.getInstance(context).trackEvent(event, actionListener);
    }

    public void trackEventQueued(Event event, EventActionListener actionListener) {
        EventManager.getInstance(context).trackEventQueued(event, actionListener);
    }

    /**
     * Tracks an event in the processing layer of pelradex.
     * @param eventName The name of the event to track.
     * @param data Any data associated with the event.
     * @param eventActionListener The {@link EventActionListener} to be notified of the Event result.
     */
    public void trackSpecialEvent(final String eventName, JSONObject data, final EventActionListener eventActionListener) {
        LoggingUtil.v("Called PelradexSDKBase.trackSpecialEvent(String eventName, JSONObject parameters, EventActionListener eventActionListener)");
        // data must not be null; toString() is called on it here, before the EventManager is
        // reached.
        LoggingUtil.d("TrackSpecialEvent: " + eventName + " Data: " + data.toString());

        EventManager.getInstance(context).trackSpecialEvent(eventName, data, eventActionListener);
    }

    public void processResponseEvent(ResponseEvent responseEvent, String listenerId) {
        LoggingUtil.v("Called PelradexSDK.processResponseEvent(ResponseEvent responseEvent, final String listenerId)");
        EventManager.getInstance(context).processResponseEvent(responseEvent, listenerId);
    }

    /**
     * Sets the plugin name and version so it can be attached to future events
     * @param pluginName The name of the plugin/engine being used.
     * @param pluginVersion The version of the plugin/engine being used
     */
    public void setPluginInformation(String pluginName, String pluginVersion) {
        getStorageUtil().putString("pluginName", pluginName);
        getStorageUtil().putString("pluginVersion", pluginVersion);
    }

    public void setApplicationPackageName(String packageName) {
        getStorageUtil().putString("SpilApplicationPackageName", packageName);
    }

    /**
     * A stored package name takes precedence over the context's; the first lookup without one
     * persists context.getPackageName() so later calls read it from storage. With neither a stored
     * value nor a context, an empty string is returned and nothing is stored.
     */
    public String getApplicationPackageName() {
        if (getStorageUtil().getString("SpilApplicationPackageName", null) != null) {
            return getStorageUtil().getString("SpilApplicationPackageName", null);
        }

        if (context == null) {
            return "";
        }

        setApplicationPackageName(context.getPackageName());

        return context.getPackageName();
    }

    /**
     * Generates a manual UUID for the user.
     * If a local external ID is set then please make sure to call this after setting the external ID.
     */
    public void setManualUUID() {
        UserIDGenerator.manualUUIDGeneration(context, null);
    }

    /**
     * Sets a manual user ID.
     * If a local external ID is set then please make sure to call this after setting the external ID.
     * @param userId The user ID to be set.
     */
    public void setManualUUID(String userId) {
        UserIDGenerator.manualUUIDGeneration(context, userId);
    }

    /**
     * Wrapper method to send messages to Unity MonoBehaviour objects
     * @param method    String value of the method we want to invoke. This method should be public and have 1 String parameter.
     * @param data      String that we are passing to the method. This can be null.
     */
    public void sendDataToUnity(String method, String data) {
        LoggingUtil.v("Called PelradexSDK.sendDataToUnity(String methodName, String data)");
        // When the app is not built with Unity, UnityPlayer is absent and the call throws
        // NoClassDefFoundError, which is swallowed so non-Unity hosts keep working.
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }

    /**
     * This method needs to be called from the Activity or Application onRequestPermissionsResult callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoggingUtil.v("Called PelradexSDKBase.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        PermissionBuilder.getInstance().onRequestPermissionResult(context, requestCode, permissions, grantResults);
    }

    /**
     * This method sets up the heartbeat session event and sends it every 60 seconds.
     */
    protected void startHeartbeatSession() {
        LoggingUtil.v("Called PelradexSDKBase.startHeartbeatSession()");
        try {
            // 60 * 1000 = 60000 ms.
            final int heartbeatInterval = (60 * 1000); //Set the interval to be 60 seconds
            heartbeatRunnable = new Runnable() {
                @Override
                public void run() {
                    HeartbeatEvent heartbeatEvent = new HeartbeatEvent(context);
                    heartbeatEvent.setHeartBeat();

                    //Add any performance metrics to the event
                    try {
                        ArrayList performanceMetrics = PerformanceUtil.getInstance(context).populatePerformanceMetrics();
                        // Metrics are serialised with Gson and wrapped as a JSONArray under the
                        // "metrics" key.
                        heartbeatEvent.addCustomData("metrics", new JSONArray(gson.toJson(performanceMetrics)));
                    } catch (Exception e) {
                        //Metrics are optional; the heartbeat is still sent without them.
                    }

                    trackEvent(heartbeatEvent, null);
                    // Metrics are cleared after each send, so every heartbeat carries only the
                    // samples recorded since the previous one.
                    PerformanceUtil.getInstance(context).clearMetrics();

                    //Post the runnable back into the handler
                    if (handler != null) {
                        handler.postDelayed(heartbeatRunnable, heartbeatInterval);
                    } else if (mainThreadHandler != null) {
                        mainThreadHandler.postDelayed(heartbeatRunnable, heartbeatInterval);
                    }
                }
            };

            //Start the runnable
            if (handler != null) {
                handler.postDelayed(heartbeatRunnable, heartbeatInterval);
            } else if (mainThreadHandler != null) {
                mainThreadHandler.postDelayed(heartbeatRunnable, heartbeatInterval);
            }
        } catch(NullPointerException e) {}
    }

    /**
     * This method stops the heartbeat session events from occurring.
     */
    protected void stopHeartbeatSession() {
        LoggingUtil.v("Called PelradexSDKBase.stopHeartbeatSession()");
        // Removes callbacks from the same handler the start method chose; if handler changed
        // between start and stop, the pending runnable stays posted on the other handler.
        if (handler != null) {
            handler.removeCallbacks(heartbeatRunnable);
        } else if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacks(heartbeatRunnable);
        }
    }

    protected void startPerformanceTracking() {
        LoggingUtil.v("Called PelradexSDKBase.startPerformanceTracking()");

        // 99 * 100 = 9900 ms.
        final int performanceInterval = (99 * 100); //Set the interval to be 9.9 seconds

        //Record the first performance stats immediately
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PerformanceUtil.getInstance(context).recordPerformanceStats();
                }
            });
        }

        //Initialise runnable to record performance stats at an interval
        performanceRunnable = new Runnable() {
            @Override
            public void run() {
                PerformanceUtil.getInstance(context).recordPerformanceStats();

                //Post the runnable back into the handler
                handler.postDelayed(this, performanceInterval);
            }
        };

        //Start the runnable
        if (handler != null) {
            handler.postDelayed(performanceRunnable, performanceInterval);
        }
    }

    protected void stopPerformanceTracking() {
        LoggingUtil.v("Called PelradexSDKBase.stopPerformanceTracking()");
        if (handler != null) {
            handler.removeCallbacks(performanceRunnable);
        }
    }

    public void processIAPPurchaseEvent(Event purchaseEvent, final String developerPayload) {
        IAPUtil.processIapPurchaseEvent(context, purchaseEvent, developerPayload);
    }

    public boolean isAppRunning() {
        LoggingUtil.v("Called PelradexSDKBase.isAppRunning()");
        return isAppRunning;
    }

    /**
     * Gets the unique user id created by Pelradex
     * @return  String value of the unique user id created by Pelradex
     */
    public String getPelradexUID() {
        LoggingUtil.v("Called PelradexSDKBase.getPelradexUID()");
        return UserIDGenerator.getPelradexUserId(context);
    }

    /**
     * Gets the Firebase instance ID
     * @return  String value of the Firebase instance ID
     */
    public String getFirebaseInstanceId() {
        LoggingUtil.v("Called PelradexSDKBase.getFirebaseInstanceId()");
        return UserIDGenerator.getFirebaseInstanceId();
    }

    /**
     * Memoised: storage is read only while the in-memory token is null, so a token stored as null
     * is re-read on every call.
     */
    public String getPelradexToken() {
        if (pelradexToken != null) {
            return pelradexToken;
        }

        pelradexToken = storageUtil.getString("spilToken", null);
        return pelradexToken;
    }

    /**
     * Passing null removes the stored key instead of writing null.
     */
    public void setPelradexToken(String token) {
        pelradexToken = token;

        if (token != null) {
            storageUtil.putString("spilToken", token);
        } else {
            storageUtil.remove("spilToken");
        }
    }

    public void clearLog() {
        LoggingUtil.v("Called PelradexSDKBase.clearLog()");
        LoggingUtil.clearLog();
    }

    /**
     * Gets the devLog from where pelradex saves to
     * @return  String value of the devLog
     */
    public String getLog() {
        LoggingUtil.v("Called PelradexSDKBase.getLog()");
        return LoggingUtil.getLog();
    }

    /**
     * Gets the version id of the feature specified. This can be used when tracking events to link the events to a version of said feature.
     * @param featureKey    The string of the feature
     * @return  long value of the version
     */
    public long getFeatureVersionId(String featureKey) {
        return FeaturesUtil.getFeaturesVersionId(featureKey);
    }

    /**
     * Returns current environment setting for the sdk
     */
    public PelradexEnvironment getEnvironment() {
        return ENVIRONMENT;
    }

    /**
     * Set environment that Pelradex will use.
     */
    public void setEnvironment(PelradexEnvironment pelradexEnvironment) {
        ENVIRONMENT = pelradexEnvironment;
    }

    public void setGlobalEventActionListener(final EventActionListener eventActionListener){
        globalEventActionListener = eventActionListener;
    }

    /**
     * Writes storage and drops isCoppaEnabled's cached value, so the next call reads it back.
     */
    public void setCoppaEnabled(boolean coppaEnabled) {
        storageUtil.putBoolean("coppaEnabled", coppaEnabled);
        isCoppaSet = false;
    }

    /**
     * The first call reads storage, defaulting to false, and caches the result in isCoppaSet and
     * coppaEnabled.
     */
    public boolean isCoppaEnabled() {
        if (isCoppaSet) {
            return coppaEnabled;
        } else {
            coppaEnabled = storageUtil.getBoolean("coppaEnabled", false);
            isCoppaSet = true;
            return coppaEnabled;
        }
    }

    public boolean isUnitTesting() {
        return isUnitTesting;
    }

    public void setUnitTesting(boolean unitTesting) {
        this.isUnitTesting = unitTesting;
    }

    public InitializationOptions getInitializationOptions() {
        return initializationOptions;
    }
}
