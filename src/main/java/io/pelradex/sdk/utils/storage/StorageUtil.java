/*
 * Wraps one SharedPreferences file named "PelradexSDK" behind a process-wide instance. Every put
 * writes with apply(), which updates memory at once and saves to disk in the background, so a read
 * right after a put sees the new value.
 */
package io.pelradex.sdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store, backed by one private SharedPreferences file.
 */
public class StorageUtil {

    private static StorageUtil instance;

    private final SharedPreferences preferences;

    private StorageUtil(Context context) {
        // Uses the application context so that the instance holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences("PelradexSDK", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static synchronized StorageUtil getInstance(Context context) {
        if (instance == null) {
            instance = new StorageUtil(context);
        }
        return instance;
    }

    /**
     * An empty stored string counts as missing, so a value cleared with "" (such as "sessionId" on
     * a session reset) gives the default.
     */
    public String getString(String key, String defaultValue) {
        String value = preferences.getString(key, null);
        // For example, a stored "" read with default "x" returns "x".
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Reading a key stored under another type throws ClassCastException.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
