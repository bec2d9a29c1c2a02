/*
 * Handles the SDK start-up request and the parts of the server's initialization reply.
 * initializeSDK tracks the initialization event, first initializing features locally when offline.
 * The processing methods read parts of the reply. A user id change is offered to the game after a
 * delay and applied only once confirmUserIdChange is called. The game version status is forwarded
 * to the callbacks, and feature definitions are merged into the shared feature map and persisted.
 */
package io.pelradex.sdk.initialization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.InitializeSDKEvent;
import io.pelradex.sdk.models.feature.Feature;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitializationManager {

    /**
     * Pending user id change. processUidChange sets it, a later processUidChange replaces it, and
     * confirmUserIdChange clears it once the change is applied.
     */
    private static JSONObject uidChange;

    /**
     * Call SDK initialization
     *
     * @param context application context
     *
     */
    public static void initializeSDK(Context context) {
        LoggingUtil.v("Called ConfigManager.requestConfig(Context context)");

        // Without connectivity, features are initialized before the event is tracked; when online,
        // this method does not initialize them.
        if(!NetworkUtil.isInternetAvailable(context)) {
            PelradexSDK.getInstance(context).initFeatures();
        }

        InitializeSDKEvent initializeSDKEvent = new InitializeSDKEvent(context);

        initializeSDKEvent.setInitializeSDK();
        PelradexSDK.getInstance(context).trackEvent(initializeSDKEvent, null);

    }

    public static void processUidChange(final Context context, JSONObject uidChange) {
        InitializationManager.uidChange = uidChange;

        if(InitializationManager.uidChange.has("targetUid")) {

            // Ask for the user id change on the main thread after a 10 second delay
            Handler handler = new Handler(Looper.getMainLooper());
            // The runnable reads the static field when it fires, not the argument, so a change
            // received within the 10 seconds replaces the uid it asks about.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        String targetUid = InitializationManager.uidChange.getString("targetUid");
                        PelradexSDK.getInstance(context).getInitializationDataCallbacks().userIdChangeRequest(targetUid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 10 * 1000);

        }
    }

    public static void confirmUserIdChange(Context context) {
        if (uidChange == null)
            return;

        try {
            // If targetUid is missing, getString throws, nothing is changed and the pending change
            // stays.
            String targetUid = uidChange.getString("targetUid");

            // The old uid must be read before manualUUIDGeneration replaces it, so the event can
            // report both ids.
            String oldUid = PelradexSDK.getInstance(context).getPelradexUID();

            UserIDGenerator.manualUUIDGeneration(context, targetUid);

            // Stored data is reset after the new id is set and before the userChanged event is
            // tracked.
            PelradexSDK.getInstance(context).resetData();

            InitializeSDKEvent initializeSDKEvent = new InitializeSDKEvent(context);

            initializeSDKEvent.setUserChanged();
            initializeSDKEvent.addCustomData("oldUid", oldUid);
            initializeSDKEvent.addCustomData("newUid", targetUid);

            PelradexSDK.getInstance(context).trackEvent(initializeSDKEvent, null);

            PelradexSDK.getInstance(context).getInitializationDataCallbacks().userIdChangeCompleted();

            // Cleared only after every step succeeded, so a second call does nothing.
            uidChange = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void processGameVersionStatus(Context context, JSONObject gameVersionStatus) {
        // We check if we have application status
        if (gameVersionStatus.has("update")) {
            try {
                String status = gameVersionStatus.getString("update");

                PelradexSDK.getInstance(context).getInitializationDataCallbacks().gameVersionStatus(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void processFeaturesInitialisation(Context context, JSONArray features){
        //save feature
        for(int i = 0; i < features.length(); i++) {
            try {
                Feature feature = PelradexSDK.getInstance(context).getGson().fromJson(features.getJSONObject(i).toString(), Feature.class);

                // Keyed by name: a feature with an existing name replaces the old one, and
                // features absent from the array stay in the map. An element that is not a JSON
                // object is skipped.
                FeaturesUtil.getFeatures().put(feature.getName(),feature);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //save changes
        String featuresInfo = PelradexSDK.getInstance(context).getGson().toJson(FeaturesUtil.getFeatures());
        StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
        // The whole merged map, not only this array, is saved under featuresInfo.
        storageUtil.putString("featuresInfo", featuresInfo);
    }
}
