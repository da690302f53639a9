// Stand-in for Google Mobile Ads' AdRequest: keeps the test devices it is built with.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
