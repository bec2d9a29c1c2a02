package io.pelradex.sdk.utils.features;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.models.feature.Feature;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.HashMap;

/**
 * The features the initializeSdk reply lists, by name, kept in storage under "featuresInfo".
 * A feature the reply has not named counts as enabled, so every feature works with its defaults
 * before the first reply (and offline).
 */
public class FeaturesUtil {
    /**
     * Replaced as a whole by initFeaturesInformation. getFeatures hands out this same map, not a
     * copy.
     */
    private static HashMap<String, Feature> features = new HashMap<>();

    /**
     * Loads the stored features; with none stored the current map is kept.
     */
    public static void initFeaturesInformation(StorageUtil storageUtil, Gson gson) {
        String featuresInfo = storageUtil.getString("featuresInfo", null);
        if (featuresInfo != null) {
            // The stored JSON is a map from feature name to Feature, as the type token states.
            features = gson.fromJson(featuresInfo, new TypeToken<HashMap<String, Feature>>() {}.getType());
        }
    }

    public static HashMap<String, Feature> getFeatures() {
        return features;
    }

    /**
     * A null or unknown name counts as enabled.
     */
    public static boolean isFeatureEnabled(String featureName) {
        Feature feature = features.get(featureName);
        return feature == null || feature.isEnabled();
    }

    /**
     * 0 for a feature the reply has not named.
     */
    public static long getFeaturesVersionId(String featureName) {
        Feature feature = features.get(featureName);
        return feature == null ? 0 : feature.getVersionId();
    }
}
