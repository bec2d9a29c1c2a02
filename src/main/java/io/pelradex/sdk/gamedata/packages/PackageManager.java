/*
 * Caches the game's package catalogue as one JSON string in local storage under "GamePackages" and
 * answers lookups from it. processPackageJSON turns an org.json array into Package objects through
 * Gson, attaches each element's "properties" object as a Gson JsonObject, saves the whole list and
 * then reports it through the SDK's packages callbacks. Each lookup re-reads and re-parses the
 * stored string, matching on either the string packageId or the numeric id. Every lookup first
 * checks the "virtualGoods" feature and returns null or "{}" when it is off.
 */
package io.pelradex.sdk.gamedata.packages;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.gamedata.packages.Package;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PackageManager {
    private static final Object lock = new Object();
    private Gson gson;
    private StorageUtil storageUtil;
    private Context context;
    /**
     * The anonymous TypeToken keeps the generic element type, so Gson builds an ArrayList of
     * Package rather than a list of untyped maps.
     */
    private Type packagesTypeToken = new TypeToken<ArrayList<Package>>() {
    }.getType();
    public static final String FEATURE_NAME = "virtualGoods";
    /**
     * Volatile is needed so the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    private static volatile PackageManager mInstance = null;

    private PackageManager(final Context context) {
        this.context = context;
        gson = PelradexSDK.getInstance(context).getGson();
        storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static PackageManager getInstance(final Context context) {

        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PackageManager(context);
                }
            }
        }
        return mInstance;
    }

    public void processPackageJSON(final JSONArray packagesArray) {
        if (packagesArray == null) {
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
            return;
        }

        try {
            ArrayList<Package> packageList = new ArrayList<>();

            JsonParser parser = new JsonParser();
            for (int i = 0; i < packagesArray.length(); i++) {
                Package gamePackage = gson.fromJson(packagesArray.getJSONObject(i).toString(), Package.class);
                // The "properties" object is parsed on its own and set as a JsonObject, so the
                // package keeps the raw properties tree alongside the Gson-mapped fields.
                if (packagesArray.getJSONObject(i).has("properties")) {
                    gamePackage.setProperties((JsonObject) parser.parse(packagesArray.getJSONObject(i).getJSONObject("properties").toString()));
                }
                packageList.add(gamePackage);
            }

            String packages = gson.toJson(packageList);

            // Saving comes after the loop, so a JSONException on any element leaves the previously
            // stored list untouched.
            storageUtil.putString("GamePackages", packages);

            // The callback receives the string from getAllPackages, so it gets "{}" rather than
            // the new list if the feature is off.
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesAvailable(getAllPackages());
        } catch (JSONException e) {
            e.printStackTrace();
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
        }
    }

    public String getPackage(String packageId) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return null;
        // Each call re-parses the full stored list, so the cost grows with the catalogue size.
        String packages = storageUtil.getString("GamePackages", null);

        if (packages == null) {
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
            return null;
        }

        ArrayList<Package> packageList = gson.fromJson(packages, packagesTypeToken);

        for (final Package pack : packageList) {
            // The first package whose packageId equals the argument wins; a null argument matches
            // nothing and falls through to null.
            if(pack.getPackageId().equals(packageId)) {
                return  gson.toJson(pack);
            }
        }
        return null;
    }

    public Package getPackageObject(String packageId) {
        // When getPackage returns null, Gson's fromJson on a null string returns null, so this is
        // null if the feature is off, nothing is stored, or no id matches.
        return gson.fromJson(getPackage(packageId), Package.class);
    }

    public String getPackage(int id) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return null;
        String packages = storageUtil.getString("GamePackages", null);

        if (packages == null) {
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
            return null;
        }

        ArrayList<Package> packageList = gson.fromJson(packages, packagesTypeToken);

        for (final Package pack : packageList) {
            // Matches the numeric id, not the string packageId used by the other overload.
            if(pack.getId() == id) {
                return  gson.toJson(pack);
            }
        }
        return null;
    }

    public Package getPackageObject(int id) {
        return gson.fromJson(getPackage(id), Package.class);
    }

    public String getAllPackages() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return "{}";
        // The "{}" default means a missing key yields an empty object string instead of null.
        String packages = storageUtil.getString("GamePackages", "{}");

        if (packages == null) {
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
            return "{}";
        }

        return packages;
    }

    public void resetPackages() {
        // Only storage is cleared; lookups then report packagesNotAvailable until
        // processPackageJSON stores a list again.
        PelradexSDK.getInstance(context).getStorageUtil().remove("GamePackages");
    }
}
