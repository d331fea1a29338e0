// Stand-in for Google Mobile Ads' RequestConfiguration (com.google.android.gms.ads.RequestConfiguration):
// the test device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class RequestConfiguration {
    public final List<String> testDeviceIds;

    public RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = new ArrayList<>(testDeviceIds);
    }
}
