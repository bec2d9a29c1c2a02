package io.pelradex.sdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.notification.PelradexNotification;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * This receiver is called when a notification gets dismissed
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
	/**
	 * The dismissal event is sent before any check, so it goes out even when the extras are
	 * missing and the id is null.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		//Get all parameters we need
		int creationId = intent.getExtras().getInt("creationId", 0);
		String uniqueNotificationId = intent.getExtras().getString("uniqueNotificationID", null);
		//Record the notification event
		NotificationManager.sendNotificationEvent(context, uniqueNotificationId, "notificationDismissed", false, "remote");

		// The saved list is only touched when both extras are present; a zero creationId counts as
		// missing.
		if(creationId != 0 && uniqueNotificationId != null)
		{
			//Remove the additional bundles, they would not have any use by the user (we want to keep and preserve the user intent)
			intent.removeExtra("creationId");
			intent.removeExtra("uniqueNotificationID");

			String jsonNotifications = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);

			ArrayList<PelradexNotification> savedNotifications;

			if(jsonNotifications != null)
			{
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// PelradexNotification objects rather than untyped maps.
				Type listType = new TypeToken<ArrayList<PelradexNotification>>(){}.getType();
				savedNotifications = PelradexSDK.getInstance(context).getGson().fromJson(jsonNotifications, listType);
			}
			else
			{
				savedNotifications = new ArrayList<>();
			}

			//Mark the matching saved notification as dismissed
			for(int i = 0; i < savedNotifications.size(); i++)
			{
				// Every entry with the same id is marked, not only the first; an entry whose id is
				// null would throw here.
				if(savedNotifications.get(i).uniqueNotificationId.equals(uniqueNotificationId))
				{
					savedNotifications.get(i).dismissed = true;
				}
			}

			// The whole list is written back even when nothing matched, and with no saved list
			// this stores an empty array.
			PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList", PelradexSDK.getInstance(context).getGson().toJson(savedNotifications));
		}
	}
}
