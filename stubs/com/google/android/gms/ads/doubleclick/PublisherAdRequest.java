// Stand-in for Ad Manager's PublisherAdRequest: holds the custom targeting and test devices, shown
// when logged.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublisherAdRequest {
    private final Map<String, String> customTargeting;
    private final List<String> testDevices;

    private PublisherAdRequest(Map<String, String> customTargeting, List<String> testDevices) {
        this.customTargeting = customTargeting;
        this.testDevices = testDevices;
    }

    @Override
    public String toString() {
        return "PublisherAdRequest" + customTargeting + " testDevices=" + testDevices;
    }

    public static class Builder {
        private final Map<String, String> customTargeting = new HashMap<>();
        private final List<String> testDevices = new ArrayList<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new HashMap<>(customTargeting), new ArrayList<>(testDevices));
        }
    }
}
