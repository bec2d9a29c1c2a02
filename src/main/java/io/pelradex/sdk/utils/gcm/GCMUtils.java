/*
 * Keeps the push token in SDK storage under "gcm_id", where storeGCM writes it and getGCMID reads
 * it, and checks whether Google Play services can be used.
 */
package io.pelradex.sdk.utils.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class GCMUtils
{
    private static String TAG = "GcmUtilsPelradexSDK";

    /**
     * Writes only when the token is non-null and either none is stored or the stored one differs;
     * a null token never clears the stored value, and an equal one skips the write.
     */
    public static void storeGCM(Context context, String token)
	{
        LoggingUtil.v("Called GCMUtils.storeGCM(Context context, String token)");
        String oldGcm = PelradexSDK.getInstance(context).getStorageUtil().getString("gcm_id", null);
        if (oldGcm == null && token != null)
        {
            LoggingUtil.d("Stored new token " + token);
            PelradexSDK.getInstance(context).getStorageUtil().putString("gcm_id", token);
        }
        else if (oldGcm != null && token != null && !oldGcm.equals(token))
        {
            LoggingUtil.d("Updated with new token " + token);
            PelradexSDK.getInstance(context).getStorageUtil().putString("gcm_id", token);
        }
        else
            {
            LoggingUtil.d("No token changes needed");
        }
    }

    public static String getGCMID(Context context)
    {
        LoggingUtil.v("Called GCMUtils.getGCMID(Context context)");
        // Gives an empty string, not null, when no token has been stored yet.
        return PelradexSDK.getInstance(context).getStorageUtil().getString("gcm_id", "");
    }

    public static boolean checkPlayServices(final Context context)
	{
        LoggingUtil.v("Called GCMUtils.checkPlayServices(final Context context)");
        // Any result but SUCCESS, including states the user could resolve such as a required
        // update, counts as unavailable.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        boolean isPlayServicesAvailable = resultCode == ConnectionResult.SUCCESS;

        return isPlayServicesAvailable;
    }
}
