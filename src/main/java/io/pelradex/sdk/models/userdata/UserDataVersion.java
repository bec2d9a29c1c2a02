package io.pelradex.sdk.models.userdata;

/**
 * The user data version of one device. On the wire the versions form one object,
 * {deviceId: version, ...}.
 */
public class UserDataVersion {
    private String deviceId;
    private int version;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
