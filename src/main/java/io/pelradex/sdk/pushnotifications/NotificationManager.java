package io.pelradex.sdk.pushnotifications;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.PelradexTracking;

/**
 * Sends the notification events as PelradexTracking shapes them, with the given type ("local" or
 * "remote") in place of the builders' "local".
 */
public class NotificationManager {

    /**
     * An eventName outside the four below sends nothing. The type is added after the builder, so
     * it replaces the builder's "local".
     */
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

    /**
     * Takes the intent that started (didLaunchApp) or brought back the game's activity: one from a
     * notification that GCMListenerService posted sends "notificationOpened" and hands its reward
     * on to the game.
     */
    public static void processNotificationOpened(Context context, Intent intent, boolean didLaunchApp) {
        // A missing or zero creationId means the intent did not come from a posted notification,
        // so it sends no event and passes on no reward.
        if (intent.getIntExtra("creationId", 0) == 0) {
            return;
        }
        sendNotificationEvent(context, intent.getStringExtra("uniqueNotificationID"), "notificationOpened", didLaunchApp, "remote");
        // The opened event is sent either way; the reward is passed on only when the notification
        // carried data.
        if (intent.hasExtra("notificationData")) {
            PelradexSDK.getInstance(context).getRewardCallbacks().sendNotificationRewards(intent.getStringExtra("notificationData"));
        }
    }
}
