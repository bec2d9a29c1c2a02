package io.pelradex.sdk.config;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.ConfigEvent;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides functions to retrieve configuration variables. The configuration is cached in storage and falls back to the bundled assets file.
 * <p>
 * Please see {@link #requestConfig(Context)} for fetching configuration from the Pelradex server.
 * <p>
 * Please see {@link #getConfigValue(String, Context)} for obtaining a key value from the constraints field.
 * <p>
 * Please see {@link #getConfigAll(Context)} for obtaining all constraints fields.
 */

public class ConfigManager {

    /**
     * Feature key checked by FeaturesUtil; while it is disabled the getters return "" or "{}"
     * without reading storage or assets, and requestConfig sends nothing.
     */
    public static final String FEATURE_NAME = "config";

    // Stores the received config JSON and notifies the config data callbacks
    public static void processConfigJSON(String jsonString, Context context) {
        LoggingUtil.v("Called ConfigManager.processConfigJSON(String configJSON, Context context)");

        if (jsonString != null) {
            PelradexSDK.getInstance(context).getStorageUtil().putString("GameConfig", jsonString);
            PelradexSDK.getInstance(context).getConfigDataCallbacks().configDataUpdated();
        }
    }

    /**
     * Request config from Pelradex by sending a config event.
     *
     * @param context The application or activity context.
     */
    public static void requestConfig(Context context) {

        LoggingUtil.v("Called ConfigManager.requestConfig(Context context)");

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        // The config is requested as a tracked event; this method does not wait for or handle the
        // response.
        ConfigEvent event = new ConfigEvent(context);
        event.setRequestConfig();
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Get a value in the constraints JSON file.
     *
     * @param key     The key of the wanted value.
     * @param context The application or activity context.
     */
    public static String getConfigValue(String key, Context context) {

        LoggingUtil.v("Called ConfigManager.getConfigValue(String key, Context context)");

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return "";
        }

        String json = null;

        StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();

        String gameConfig = storageUtil.getString("GameConfig", null);
        if (gameConfig != null) {

            try {
                JSONObject jsonObject = new JSONObject(gameConfig);

                // A cached config without an SDK section still yields the bundled SDK settings
                // from assets. The asset value is not written back to storage.
                if (key.equals("androidSdkConfig") && !jsonObject.has("androidSdkConfig")) {
                    json = loadSDKConfigFromAssets(context);
                } else {
                    json = jsonObject.getString(key);
                }

            } catch (JSONException e) {
                LoggingUtil.w("Error retrieving values for key: " + key);
            }
        } else {

            // With nothing cached, the SDK section is read straight from assets and not cached.
            // Any other key caches the whole asset file, so later calls read from storage.
            if (key.equals("androidSdkConfig")) {
                json = loadSDKConfigFromAssets(context);
            } else {

                String gameConfigJson = loadGameConfigFromAssets(context);

                if (gameConfigJson != null) {
                    // Stored before the key lookup, so a missing key still leaves the asset config
                    // cached.
                    storageUtil.putString("GameConfig", gameConfigJson);

                    try {
                        JSONObject jsonObject = new JSONObject(gameConfigJson);
                        json = jsonObject.getString(key);

                    } catch (JSONException e) {
                        LoggingUtil.w("Error retrieving values for key: " + key);
                    }

                }
            }
        }

        return json;
    }

    /**
     * Get all the values in the constraints JSON file.
     *
     * @param context The application or activity context.
     */
    public static String getConfigAll(Context context) {

        LoggingUtil.v("Called ConfigManager.getConfigAll(Context context)");

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return "{}";
        }

        String json = null;

        StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();

        String gameConfig = storageUtil.getString("GameConfig", null);
        if (gameConfig != null) {

            try {
                json = new JSONObject(gameConfig).toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            String gameConfigJson = ConfigManager.loadGameConfigFromAssets(context);

            if (gameConfigJson != null) {
                storageUtil.putString("GameConfig", gameConfigJson);

                try {
                    json = new JSONObject(gameConfigJson).toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * Load configuration settings from text file in Assets folder.  This should be used if no valid file has been retrieved from Pelradex.
     */
    private static String loadGameConfigFromAssets(Context context) {
        LoggingUtil.v("Called ConfigManager.loadGameConfigFromAssets(Context context)");

        String json = null;
        try {
            InputStream is = context.getAssets().open("defaultGameConfig.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            json = new JSONObject(json).toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Load the 'androidSdkConfig' value from the config file in the Assets folder, or null if it is missing.
     */
    private static String loadSDKConfigFromAssets(Context context) {
        LoggingUtil.v("Called ConfigManager.loadGameConfigFromAssets(Context context)");

        String json = null;
        try {
            InputStream is = context.getAssets().open("defaultGameConfig.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("androidSdkConfig")) {
                json = jsonObject.getString("androidSdkConfig");
            } else {
                json = null;
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * After this the next getter falls back to assets again and re-caches them.
     */
    public static void resetConfig(Context context) {
        PelradexSDK.getInstance(context).getStorageUtil().remove("GameConfig");
    }
}
