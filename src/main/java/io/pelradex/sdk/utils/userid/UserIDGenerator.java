/*
 * Produces the identifiers the SDK reports for a user and a device. getPelradexUserId returns a
 * random UUID kept in storage under regID, which manualUUIDGeneration can replace.
 * getUniqueDeviceId returns ANDROID_ID when it looks valid and otherwise a shortened MD5 of build
 * values; it returns an empty string when COPPA mode is on. The overload that takes a context
 * fetches the Firebase instance id asynchronously into a static field, and the getter with no
 * arguments returns that field, which stays empty until the fetch succeeds.
 */
package io.pelradex.sdk.utils.userid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.gcm.GCMUtils;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UserIDGenerator
{
	public static String firebaseInstanceId = "";

	public static String getPelradexUserId(Context context)
	{
		LoggingUtil.v("Called RegisterDevice.getSharedUID(Context context)");

		//Check if the uuid is already made and return it
		String uuid = PelradexSDK
				.getInstance(context)
				.getStorageUtil()
				.getString("regID", null);
		// The id is created once and then read back from storage, so it stays the same until
		// storage is cleared or manualUUIDGeneration overwrites it.
		if (uuid == null)
		{
			LoggingUtil.d("Create new uuid");
			uuid = UUID.randomUUID().toString();

			if (uuid != null)
			{
				PelradexSDK
						.getInstance(context)
						.getStorageUtil()
						.putString("regID", uuid);
			}
		}

		LoggingUtil.d("Current uuid " + uuid);

		return uuid;
	}

	public static void manualUUIDGeneration(Context context, String uuid)
	{
		// A null argument still replaces the stored id, using a fresh random UUID.
		if(uuid == null)
		{
			uuid = UUID.randomUUID().toString();
		}

		PelradexSDK
				.getInstance(context)
				.getStorageUtil()
				.putString("regID", uuid);
	}

	private static boolean checkWriteExternalPermission(Context context)
	{
		LoggingUtil.v("Called UserIDGenerator.checkWriteExternalPermission(Context context)");
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		int res = 0;
		try
		{
			// A NullPointerException, such as one from a null context, counts as the permission
			// being denied.
			res = context.checkCallingOrSelfPermission(permission);
		}
		catch (NullPointerException e){
			res = PackageManager.PERMISSION_DENIED;
		}
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	@SuppressLint ("HardwareIds")
	public static String getUniqueDeviceId(Context context)
	{
		if(PelradexSDK.getInstance(context).isCoppaEnabled())
		{
			return "";
		}

		String androidId = "";

		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		boolean validId = true;

		try {
			// An id passes only if it has at least one non-zero digit, contains only hex
			// characters and is six or more characters long; a null id throws here and is caught
			// as invalid.
			if (androidId.replace("0", "").length() < 1) {
				validId = false;
			}

			if (!androidId.matches("^[a-fA-F0-9]*$")) {
				validId = false;
			}

			if (androidId.length() < 6) {
				validId = false;
			}
		}
		catch (Exception e)
		{
			validId = false;
		}

		if(validId)
		{
			return androidId;
		}

		String serial = "";
		// Each term adds the last digit of a build field's hash, and because % keeps the sign, a
		// negative hash also adds a minus sign: -17 % 10 gives -7.
		String dev =
			"35" +
			Build.BOARD.hashCode()%10 +
			Build.BRAND.hashCode()%10 +
			Build.DEVICE.hashCode()%10 +
			Build.DISPLAY.hashCode()%10 +
			Build.HOST.hashCode()%10 +
			Build.ID.hashCode()%10 +
			Build.MANUFACTURER.hashCode()%10 +
			Build.MODEL.hashCode()%10 +
			Build.PRODUCT.hashCode()%10 +
			Build.TAGS.hashCode()%10 +
			Build.TYPE.hashCode()%10 +
			Build.USER.hashCode()%10
			;

		try
		{
			// SERIAL is read by reflection, and any failure falls back to the literal text
			// "serial".
			serial = Build.class.getField("SERIAL").get(null).toString();
		} catch (Exception e)
		{
			serial = "serial";
		}

		// A null ANDROID_ID appears in this text as "null".
		String id = androidId + dev + serial;

		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(id.getBytes(), 0, id.length());
			byte[] md5Digest = md5.digest();
			String md5Hex = "";

			for (byte c : md5Digest)
			{
				int ct = c & 0xff;
				// Bytes below 16 get a leading zero so each byte yields two hex digits: 0x0a
				// becomes "0a" and then "0A".
				if (ct <= 0xf){
					md5Hex += "0";
				}
				md5Hex += Integer.toHexString(ct);
			}

			md5Hex = md5Hex.toUpperCase();

			// Sixteen digest bytes always give 32 hex digits, so the result is "m-" followed by
			// the first 16.
			return "m-" + md5Hex.substring(0, md5Hex.length() > 16 ? 16 : md5Hex.length());
		}
		catch (NoSuchAlgorithmException e) {
			// Fall back to the raw combined id
			return "m-" + id;
		}
	}

	public static String getFirebaseInstanceId()
	{
		return firebaseInstanceId;
	}

	public static void getFirebaseInstanceId(final Context context)
	{
		FirebaseInstanceId
				.getInstance()
				.getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
				{
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task)
					{
						// Only a finished, successful, non-cancelled task with a result updates
						// the id and hands the token to GCMUtils.storeGCM; any other outcome
						// leaves the previous value.
						if (!task.isCanceled() && task.isComplete() && task.isSuccessful())
						{
							if(task.getResult() != null)
							{
								firebaseInstanceId = task.getResult().getId();

								LoggingUtil.d("Received Firebase Instance Id: " + firebaseInstanceId);

								GCMUtils.storeGCM(context, task.getResult().getToken());
							}
						}
					}
				});
	}
}
