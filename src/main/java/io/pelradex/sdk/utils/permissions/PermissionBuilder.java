package io.pelradex.sdk.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Handles the answers to the SDK's runtime permission requests.
 */
public class PermissionBuilder {
    private static PermissionBuilder instance;

    public static synchronized PermissionBuilder getInstance() {
        if (instance == null) {
            instance = new PermissionBuilder();
        }
        return instance;
    }

    public void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        LoggingUtil.v("Called PermissionBuilder.onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults)");
        for (int i = 0; i < permissions.length; i++) {
            LoggingUtil.d("Permission " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }
}
