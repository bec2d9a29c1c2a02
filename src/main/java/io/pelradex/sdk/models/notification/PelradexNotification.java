package io.pelradex.sdk.models.notification;

/**
 * A saved push notification, stored in the "notificationDataList" list.
 */
public class PelradexNotification {
    /**
     * Both fields are public and set directly, and dismissed defaults to false.
     */
    public String uniqueNotificationId;
    public boolean dismissed;
}
