package io.pelradex.sdk.pushnotifications;

import android.content.Context;

import io.pelradex.sdk.events.PelradexTracking;

/**
 * Sends the notification events as PelradexTracking shapes them, with the given type ("local" or
 * "remote") in place of the builders' "local".
 */
public class NotificationManager {

    public static void sendNotificationEvent(Context context, String uniqueNotificationId, String eventName, boolean didLaunchApp, String type) {
        PelradexTracking.BaseTracking event;
        switch (eventName) {
            case "notificationSent":
                event = PelradexTracking.NotificationSent(uniqueNotificationId);
                break;
            case "notificationReceived":
                event = PelradexTracking.NotificationReceived(uniqueNotificationId);
                break;
            case "notificationOpened":
                event = PelradexTracking.NotificationOpened(uniqueNotificationId, didLaunchApp);
                break;
            case "notificationDismissed":
                event = PelradexTracking.NotificationDismissed(uniqueNotificationId);
                break;
            default:
                return;
        }
        event.addCustomParameter("type", type).track(context);
    }
}
