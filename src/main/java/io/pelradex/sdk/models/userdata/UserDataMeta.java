package io.pelradex.sdk.models.userdata;

/**
 * Device and time information sent with the user data. Times are in milliseconds, the timezone
 * offset in minutes.
 */
public class UserDataMeta {
    public long serverTime;
    public long clientTime;
    public int timezoneOffset;
    public String deviceModel;
    public String appVersion;
}
