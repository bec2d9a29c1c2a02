package io.pelradex.sdk.utils.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DeviceUtil {

    /**
     * Allows only letters, digits, underscore and hyphen. The empty string does not match, and
     * null throws.
     */
    public static boolean isAlphaNumeric(String value) {
        return value.matches("[a-zA-Z0-9_-]+");
    }

    /**
     * Debug mode is on for debuggable builds of the host app.
     */
    public static boolean getDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
