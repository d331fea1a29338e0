// Stand-in for Firebase's AnalyticsConnector (com.google.firebase.analytics.connector) and its
// AnalyticsConnectorListener.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    interface AnalyticsConnectorListener {
        void onMessageTriggered(int id, Bundle extras);
    }
}
