/*
 * Builds one shared set of service configuration models from the "androidSdkConfig" value that the
 * SDK singleton returns from its config lookup, and exposes them as public fields. Construction
 * fills every model with defaults first, then picks a parser by whether the object has a "version"
 * key: the structured path maps each named sub-object through Gson, while the flat path copies
 * individual string keys into the models. Both parsers end by reading the device debug flag. After
 * parsing, the constructor loads the advertising ID from storage or starts a background lookup
 * that writes it back to storage.
 */
package io.pelradex.sdk.config.internal;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.config.Adjust;
import io.pelradex.sdk.models.config.AppsFlyer;
import io.pelradex.sdk.models.config.Chartboost;
import io.pelradex.sdk.models.config.Firebase;
import io.pelradex.sdk.models.config.GoogleServices;
import io.pelradex.sdk.models.config.Spil;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PelradexConfigManager {

    /**
     * Guards only the first construction; later calls read the volatile field without locking.
     */
    private static final Object lock = new Object();
    /**
     * Declared volatile so the double-checked read in getInstance never sees a reference to a
     * partly built object.
     */
    private static volatile PelradexConfigManager mInstance = null;
    /**
     * Stays null until a stored value is found or the background lookup finishes, so reads right
     * after construction can see null.
     */
    private String googleAdvertisingId = null;
    private boolean debugModeEnabled;

    /**
     * Each model is created with defaults in the constructor and replaced only when its section is
     * present and parses.
     */
    public Adjust adjust;
    public AppsFlyer appsFlyer;
    public Chartboost chartboost;
    public Firebase firebase;
    public GoogleServices googleServices;
    public Spil spil;

    /**
     * Only the context from the first call is used to build the instance; later contexts are
     * ignored until resetPelradexConfigManager clears it.
     */
    public static PelradexConfigManager getInstance(Context context) {

        if (mInstance == null) {

            synchronized (lock) {

                if (mInstance == null) {
                    mInstance = new PelradexConfigManager(context);
                }
            }
        }

        return mInstance;

    }

    private PelradexConfigManager(Context context) {

        // Defaults are set before any parsing so every model is non-null even when the config
        // below is missing or invalid.
        adjust = new Adjust();
        appsFlyer = new AppsFlyer();
        chartboost = new Chartboost();
        firebase = new Firebase();
        googleServices = new GoogleServices();
        spil = new Spil();

        try {

            // A null or non-object value ends up in the catch below, which only logs, leaving the
            // defaults in place.
            JSONObject androidSdkConfig = new JSONObject(PelradexSDK.getInstance(context).getConfigValue("androidSdkConfig"));

            // Only the presence of "version" selects the format; its number is logged and not
            // otherwise used.
            if (androidSdkConfig.has("version")) {
                int version = androidSdkConfig.getInt("version");
                LoggingUtil.w("New Pelradex Config Structure detected! Using version: " + version);
                init(context, androidSdkConfig);
            } else {
                LoggingUtil.e("Old Pelradex Config detected! Using old initialisation! Please update your Pelradex Configuration to the new format!");
                deprecatedInit(context, androidSdkConfig);
            }

        } catch (NullPointerException | JSONException e) {
            Uri documentationURL = Uri.parse("https://docs.example/android-sdk-config");
            LoggingUtil.e("Could not retrieve the 'androidSdkConfig' json object from the 'defaultGameConfig.json' file. " +
                    "Please make sure to include this file into your application and include the json object following a similar structure as found here: " +
                    documentationURL);
        }

        // Runs whether or not config parsing succeeded.
        retrieveGoogleAdvertisingId(context);

    }

    /**
     * Each section present in the object replaces its model through Gson, and a missing one is
     * only logged. The first two sections catch JsonSyntaxException one at a time and keep their
     * defaults. A JSONException, such as a section that is not an object, leaves the loop of
     * checks at that point, so later sections and setDebugMode are skipped.
     */
    private void init(Context context, JSONObject androidSdkConfig) {

        Gson gson = PelradexSDK.getInstance(context).getGson();

        try {

            if (androidSdkConfig.has("adjust")) {
                try {
                    adjust = gson.fromJson(androidSdkConfig.getJSONObject("adjust").toString(), Adjust.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LoggingUtil.e("Adjust Configuration is missing from 'defaultGameConfig.json'!");
            }

            if (androidSdkConfig.has("appsFlyer")) {
                try {
                    appsFlyer = gson.fromJson(androidSdkConfig.getJSONObject("appsFlyer").toString(), AppsFlyer.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LoggingUtil.e("AppsFlyer Configuration is missing from 'defaultGameConfig.json'!");
            }

            if (androidSdkConfig.has("chartboost")) {
                chartboost = gson.fromJson(androidSdkConfig.getJSONObject("chartboost").toString(), Chartboost.class);
            } else {
                LoggingUtil.e("Chartboost Configuration is missing from 'defaultGameConfig.json'!");
            }

            if (androidSdkConfig.has("firebase")) {
                firebase = gson.fromJson(androidSdkConfig.getJSONObject("firebase").toString(), Firebase.class);
            } else {
                LoggingUtil.e("Firebase Configuration is missing from 'defaultGameConfig.json'!");
            }

            if (androidSdkConfig.has("googleServices")) {
                googleServices = gson.fromJson(androidSdkConfig.getJSONObject("googleServices").toString(), GoogleServices.class);
            } else {
                LoggingUtil.e("Google Services Configuration are missing from 'defaultGameConfig.json'!");
            }

            if (androidSdkConfig.has("spil")) {
                spil = gson.fromJson(androidSdkConfig.getJSONObject("spil").toString(), Spil.class);
            } else {
                LoggingUtil.e("Pelradex Configuration is missing from 'defaultGameConfig.json'!");
            }

            // Reached only when every section was handled; on the JSONException path
            // debugModeEnabled keeps its previous value.
            setDebugMode(context);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates four models, so the other two keep the defaults from the constructor, and copies
     * flat string keys into single fields of those models.
     */
    private void deprecatedInit(Context context, JSONObject androidSdkConfig) {
        adjust = new Adjust();
        chartboost = new Chartboost();
        googleServices = new GoogleServices();
        spil = new Spil();

        try {

            if (androidSdkConfig.has("chartBoostAppId")) {
                chartboost.appId = androidSdkConfig.getString("chartBoostAppId");
            } else {
                LoggingUtil.e("Missing 'chartBoostAppId' key-value from 'defaultGameConfig.json'");
            }

            if (androidSdkConfig.has("chartBoostAppSignature")) {
                chartboost.appSignature = androidSdkConfig.getString("chartBoostAppSignature");
            } else {
                LoggingUtil.e("Missing 'chartBoostAppSignature' key-value from 'defaultGameConfig.json'");
            }

            if (androidSdkConfig.has("googleIAPKey")) {
                googleServices.IAPKey = androidSdkConfig.getString("googleIAPKey");
            } else {
                LoggingUtil.e("Missing 'googleIAPKey' key-value from 'defaultGameConfig.json'");
            }

            if (androidSdkConfig.has("googleAnalyticsId")) {
                googleServices.analyticsId = androidSdkConfig.getString("googleAnalyticsId");
            } else {
                LoggingUtil.e("Missing 'googleAnalyticsId' key-value from 'defaultGameConfig.json'");
            }

            if (androidSdkConfig.has("adjustAppToken")) {
                adjust.appToken = androidSdkConfig.getString("adjustAppToken");
            } else {
                LoggingUtil.e("Missing 'adjustAppToken' key-value from 'defaultGameConfig.json'");
            }

            // If SharedPrefs have Pelradex overrides, then use them. Otherwise, use the config files.
            if (PelradexSDK.getInstance(context).getStorageUtil().getBoolean("spilSubdomainOverride", false)) {
                // Use the Pelradex override
                spil.subDomain = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSubdomain", null);

            } else {
                // Used only when no stored override flag is set. A non-empty value gets a trailing
                // dot, e.g. "eu" becomes "eu.", while "" or a missing key leaves an empty
                // subdomain. A stored override is used exactly as stored, with no dot added.
                if (androidSdkConfig.has("spilSubdomain")) {
                    spil.subDomain = androidSdkConfig.getString("spilSubdomain");
                    if (!spil.subDomain.equals("")) {
                        spil.subDomain = spil.subDomain + ".";
                    }
                } else {
                    spil.subDomain = "";
                    LoggingUtil.i("No Pelradex Custom Domain set. Defaulting to the regular domain.");
                }
            }

            setDebugMode(context);

        } catch (JSONException e) {
            Uri documentationURL = Uri.parse("https://docs.example/android-sdk-config");
            LoggingUtil.e("Could not retrieve the 'androidSdkConfig' json object from the 'defaultGameConfig.json' file. " +
                    "Please make sure to include this file into your application and include the json object following a similar structure as found here: " +
                    documentationURL);
        }
    }

    /**
     * Returns null until a stored value exists or the background lookup in
     * retrieveGoogleAdvertisingId has finished.
     */
    public String getGoogleAdvertisingId() {
        try {
            return googleAdvertisingId;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    /**
     * Reads the flag from DeviceUtil on every call. When it is on, it turns on full logging, and
     * nothing here ever turns full logging off again.
     */
    public void setDebugMode(final Context context) {
        debugModeEnabled = DeviceUtil.getDebugMode(context);

        if (debugModeEnabled) {
            LoggingUtil.d("PelradexSDK Debug Mode On!");
            // Toasts must be shown from a thread with a Looper, so the message is posted to the
            // main looper, since callers may run on any thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // if the app is not running, then don't display a toast message
                    if (PelradexSDK.getInstance(context).isAppRunning()) {
                        Toast.makeText(context, "PelradexSDK Debug Mode On!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            LoggingUtil.fullLogging = true;
        }

    }

    /**
     * A value cached in storage wins, and no lookup happens. Otherwise a lookup starts only when
     * Google Play Services reports SUCCESS. The catch includes NoClassDefFoundError so that a
     * build without the Play Services classes logs an error instead of crashing the constructor.
     */
    public void retrieveGoogleAdvertisingId(final Context context) {
        try {
            googleAdvertisingId = PelradexSDK.getInstance(context).getStorageUtil().getString("googleAdvertisingId", null);
            if (googleAdvertisingId == null) {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                // This call blocks, so it runs in doInBackground, off the main
                                // thread.
                                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                return adInfo.getId();
                            } catch (NullPointerException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String advertisingId) {
                            // Runs on the main thread after the lookup. A null result clears the
                            // field but is not stored, so a later call tries the lookup again.
                            googleAdvertisingId = advertisingId;
                            if (advertisingId != null) {
                                PelradexSDK.getInstance(context).getStorageUtil().putString("googleAdvertisingId", googleAdvertisingId);
                            }
                        }
                    }.execute();
                }
            }
        } catch (NoClassDefFoundError | Exception e) { // If Google Play Services is not available or something else went wrong!
            LoggingUtil.e("Something went wrong retrieving the Google Advertising ID. Exception was: " + e.getClass().getSimpleName());
            e.printStackTrace();
        }
    }

    /**
     * Clears only the static reference, so the next getInstance call builds a new instance and
     * parses the config again. A stored advertising ID is still reused by that instance.
     */
    public void resetPelradexConfigManager() {
        mInstance = null;
    }

}
