/*
 * Two Firebase callbacks feed the SDK. A new token goes to GCMUtils.storeGCM. A data message is
 * checked against the stored "notificationsEnabled" flag, which defaults to true, and its
 * "message" entry is parsed as JSON and handed on. showNotification then posts the notice, appends
 * a record to the stored "notificationDataList" and reports a "notificationReceived" event. The
 * token path does not read the flag, so tokens are stored even while notifications are off.
 */
package io.pelradex.sdk.utils.gcm;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.pushnotifications.NotificationDismissedReceiver;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives push token refreshes and data messages from Firebase and passes each message to the SDK
 * as a response event. A message with a "message" text is also shown as a notification: its data
 * holds the title, the uniqueNotificationId and any reward (currencyName, currencyId, reward).
 */
public class GCMListenerService extends FirebaseMessagingService {

    /**
     * One id serves both to create the channel on Android 8.0+ and to build each notification; on
     * those versions a notification is only shown on a channel that exists, so the two must match.
     */
    private static final String CHANNEL_ID = "pelradex_notifications";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LoggingUtil.i("Received GCM Registration Token: " + token);
        // The stored token changes only when this one is non-null and differs from it; see
        // GCMUtils.storeGCM.
        GCMUtils.storeGCM(this, token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        LoggingUtil.v("Called GCMListenerService.onMessageReceived(String from, Bundle extras)");
        LoggingUtil.d("Handling incoming notification");
        try {
            // A message with no data map, for example one carrying only a notification payload,
            // ends here, so nothing is forwarded or shown.
            if (remoteMessage.getData().isEmpty()) {
                LoggingUtil.e("no message found in message");
                return;
            }
            // PelradexSDK.disableNotifications turns the handling of pushed messages off.
            if (!PelradexSDK.getInstance(this).getStorageUtil().getBoolean("notificationsEnabled", true)) {
                LoggingUtil.d("Notifications are disabled, message dropped");
                return;
            }

            // The "message" data entry is itself JSON text; when it is missing or malformed an
            // exception is thrown and caught below, so the message is dropped before any
            // processing.
            JSONObject pelradexMessage = new JSONObject(remoteMessage.getData().get("message"));
            // The whole parsed object goes to the SDK, so it is processed as a response event
            // whether or not a notification follows.
            ResponseEvent responseEvent = ResponseEvent.Build(pelradexMessage.toString());
            PelradexSDK.getInstance(this).processResponseEvent(responseEvent, null);
            if (pelradexMessage.has("message")) {
                // "data" is read as text and parsed again; when absent, "{}" gives an empty object
                // and the title and uniqueNotificationId become null.
                showNotification(pelradexMessage.getString("message"), new JSONObject(pelradexMessage.optString("data", "{}")));
            }
        } catch (Exception e) {
            // Any failure in parsing, SDK processing or posting is only printed, so one bad
            // message does not end the callback with an exception.
            e.printStackTrace();
        }
    }

    /**
     * Posts the notification; opening it starts the game's launch activity, dismissing it reaches
     * NotificationDismissedReceiver, both with the id it was posted with.
     */
    private void showNotification(String text, JSONObject data) throws Exception {
        // The millisecond clock cast to int keeps only its low 32 bits and may be negative; the
        // same value is the notification id and the request code of both PendingIntents, tying
        // them to this one notification.
        int creationId = (int) System.currentTimeMillis();
        String uniqueNotificationId = data.optString("uniqueNotificationId", null);
        Intent openIntent = getPackageManager().getLaunchIntentForPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("creationId", creationId)
                .putExtra("uniqueNotificationID", uniqueNotificationId);
        // Only reward messages pass the full data JSON to the activity, under "notificationData";
        // others carry just the two ids, whose extra key is spelled "uniqueNotificationID".
        if (data.has("reward")) {
            openIntent.putExtra("notificationData", data.toString());
        }
        Intent deleteIntent = new Intent(this, NotificationDismissedReceiver.class)
                .putExtra("creationId", creationId)
                .putExtra("uniqueNotificationID", uniqueNotificationId);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same
        // request code; FLAG_IMMUTABLE gives the mutability that Android 12 and later require to
        // be stated.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so calling this for
            // every message does not add channels.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManagerCompat.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(creationId, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(data.optString("title", null))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, creationId, openIntent, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(this, creationId, deleteIntent, flags))
                .build());

        // Read, append, write back: the stored list grows by one record for each notification
        // shown, each starting with dismissed false, and nothing here trims it.
        JSONArray savedNotifications = new JSONArray(PelradexSDK.getInstance(this).getStorageUtil().getString("notificationDataList", "[]"));
        savedNotifications.put(new JSONObject().put("uniqueNotificationId", uniqueNotificationId).put("dismissed", false));
        PelradexSDK.getInstance(this).getStorageUtil().putString("notificationDataList", savedNotifications.toString());
        // Reports receipt under the id the notification was posted with, which is null when the
        // data had none.
        NotificationManager.sendNotificationEvent(this, uniqueNotificationId, "notificationReceived", false, "remote");
    }
}
