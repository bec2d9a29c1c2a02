// Stand-in for Firebase Remote Config: a fetch is answered from remoteConfig.json beside this file
// (the values the game's Firebase project publishes), with no server; activated values come before
// the defaults the app sets.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private long lastFetch;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Within the interval since the last fetch, the values fetched then are kept.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetch != 0 && now - lastFetch < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null);
        }
        try (Reader reader = new InputStreamReader(FirebaseRemoteConfig.class.getResourceAsStream("remoteConfig.json"), StandardCharsets.UTF_8)) {
            fetched.clear();
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("values").entrySet()) {
                fetched.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        lastFetch = now;
        return Tasks.forResult(null);
    }

    /**
     * True when the activated values differ from the ones active before.
     */
    public synchronized Task<Boolean> activate() {
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) return new Value(active.get(key), VALUE_SOURCE_REMOTE);
        if (defaults.containsKey(key)) return new Value(defaults.get(key), VALUE_SOURCE_DEFAULT);
        // A missing key reads as "" here, so asLong and asDouble throw NumberFormatException,
        // where Firebase gives 0 for a static value.
        return new Value("", VALUE_SOURCE_STATIC);
    }

    private static class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        /**
         * Only "true", in any case, reads as true here; Firebase also takes 1, t, yes, y and on,
         * and throws on text it reads as neither true nor false.
         */
        public boolean asBoolean() { return Boolean.parseBoolean(value); }

        public double asDouble() { return Double.parseDouble(value); }

        public long asLong() { return Long.parseLong(value); }

        public String asString() { return value; }

        public int getSource() { return source; }
    }
}
