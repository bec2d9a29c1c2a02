package io.pelradex.sdk.utils.gcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

/**
 * Receives push token refreshes and data messages from Firebase and passes each message to the SDK
 * as a response event.
 */
public class GCMListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        LoggingUtil.i("Received GCM Registration Token: " + s);
        GCMUtils.storeGCM(this, s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        LoggingUtil.v("Called GCMListenerService.onMessageReceived(String from, Bundle extras)");
        LoggingUtil.d("Handling incoming notification");
        try {
            // Messages without a data payload are dropped before parsing.
            if (remoteMessage.getData().isEmpty()) {
                LoggingUtil.e("no message found in message");
                return;
            }
            // PelradexSDK.disableNotifications turns the handling of pushed messages off.
            if (!PelradexSDK.getInstance(this).getStorageUtil().getBoolean("notificationsEnabled", true)) {
                LoggingUtil.d("Notifications are disabled, message dropped");
                return;
            }

            // A data map lacking "message" or holding non-JSON text throws here, and the catch
            // below swallows it.
            JSONObject pelradexMessage = new JSONObject(remoteMessage.getData().get("message"));
            ResponseEvent responseEvent = ResponseEvent.Build(pelradexMessage.toString());
            PelradexSDK.getInstance(this).processResponseEvent(responseEvent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
