/*
 * Runs two request flows against one activity: a bulk request for every dangerous, ungranted
 * permission in the manifest, and a single-permission request that may first show the SDK's
 * explanation dialog on the main thread. Both pass REQUEST_CODE to
 * ActivityCompat.requestPermissions, so the answers arrive in the activity's permission result
 * callback; onRequestPermissionResult only logs what it is given. The context is cast to Activity,
 * so any other context makes these requests throw ClassCastException.
 */
package io.pelradex.sdk.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Asks for the game's runtime permissions (the context must be the game's activity) and logs
 * the answers.
 */
public class PermissionBuilder {
    /**
     * Identifies these requests among the activity's permission results.
     */
    public static final int REQUEST_CODE = 8201;
    private static PermissionBuilder instance;

    public static synchronized PermissionBuilder getInstance() {
        if (instance == null) {
            instance = new PermissionBuilder();
        }
        return instance;
    }

    /**
     * Asks at once for the dangerous permissions the app's manifest lists and that are not granted.
     */
    public void requestAllDangerousPermissions(Context context) {
        LoggingUtil.v("Called PermissionBuilder.requestAllDangerousPermissions(Context context)");
        PackageManager packageManager = context.getPackageManager();
        ArrayList<String> toRequest = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which stays null when the manifest asks
            // for none.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    try {
                        PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
                        // The base mask drops flag bits such as development or appop, so a
                        // permission whose level is dangerous plus flags still counts, while
                        // normal and signature ones are skipped.
                        if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                                && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                            toRequest.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A permission the system does not know is not a dangerous one.
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reaching here leaves toRequest empty, so nothing is requested.
            e.printStackTrace();
        }
        // With everything already granted, no system dialog appears.
        if (!toRequest.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, toRequest.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Asks for one permission unless it is granted. Where the system wants a reason first, the
     * SDK's dialog comes before the system request: okButton goes on to it, cancelButton drops it.
     */
    public void requestPermission(final Context context, final String permission, final String okButton, final String cancelButton) {
        LoggingUtil.v("Called PermissionBuilder.requestPermission(Context context, String permission, String okButton, String cancelButton)");
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            LoggingUtil.d("Permission " + permission + " is already granted");
            return;
        }
        final Activity activity = (Activity) context;
        // False on a first request and after the player chose not to be asked again; in both cases
        // the system request goes out directly, and in the second case it is answered denied
        // without a dialog.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
            return;
        }

        // Looked up on the caller's thread and captured by the posted Runnable.
        final int dialogHeader = MaterialStyledDialog.getDefaultHeader(context);
        // Posted to the main looper because the dialog must be shown on the UI thread, so this
        // path works from any calling thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context)
                        .setHeaderDrawable(dialogHeader)
                        .withDialogAnimation(true)
                        .setPositiveText(okButton)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the positive button leads to the system request; the
                                // negative one just closes the dialog, so nothing is asked and
                                // nothing is logged.
                                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
                            }
                        })
                        .setNegativeText(cancelButton)
                        .show();
            }
        });
    }

    public void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        LoggingUtil.v("Called PermissionBuilder.onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults)");
        // permissions[i] pairs with grantResults[i]; a cancelled request delivers empty arrays and
        // logs nothing, and requestCode is not checked.
        for (int i = 0; i < permissions.length; i++) {
            LoggingUtil.d("Permission " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }
}
