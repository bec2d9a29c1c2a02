package io.pelradex.sdk.initialization;

import java.util.HashMap;

/**
 * What the game passed to PelradexSDK.init: the two flags in call order (named as in
 * PelradexActivityInterface; the bridges name them differently) and the optional key-value
 * params, null when init was called without them.
 */
public class InitializationOptions {
    public final boolean enableLogs;
    public final boolean autoSessionManaged;
    /**
     * The constructor stores the caller's map without copying it. Check params for null before
     * reading.
     */
    public final HashMap<String, String> params;

    public InitializationOptions(boolean enableLogs, boolean autoSessionManaged, HashMap<String, String> params) {
        this.enableLogs = enableLogs;
        this.autoSessionManaged = autoSessionManaged;
        this.params = params;
    }
}
