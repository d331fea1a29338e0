/*
 * Routes analytics connector messages to one of two receivers. onMessageTriggered logs each
 * message at verbose level and drops any message whose bundle has no event name. Otherwise it
 * sends the name and its parameters to the Crashlytics receiver when the parameters' "_o" origin
 * is "clx", and to the analytics receiver for every other origin. Either receiver may be left
 * null, and that receiver's events are then dropped.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import java.util.Locale;

/**
 * Listens to analytics events and forwards them, depending on their origin, to an {@link
 * AnalyticsEventReceiver}.
 */
public final class AnalyticsEventListener implements AnalyticsConnector.AnalyticsConnectorListener
{
    public AnalyticsEventReceiver crashlyticsEventListener;
    public AnalyticsEventReceiver analyticsEventListener;

    public final void onMessageTriggered(int messageId, Bundle bundle) {
        String message = String.format(Locale.US,
                "Analytics listener received message. ID: %d, Extras: %s", messageId, bundle);
        // Level 2 is Log.VERBOSE, so the formatted text is only written when verbose logging is
        // enabled for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, (Throwable) null);
        }

        String eventName = bundle.getString("name");
        if (eventName == null) {
            return;
        }

        // A missing params bundle becomes an empty one, so the origin check and the receiver never
        // get null.
        Bundle params = bundle.getBundle("params");
        if (params == null) {
            params = new Bundle();
        }

        AnalyticsEventReceiver listener;
        if ("clx".equals(params.getString("_o"))) {
            listener = crashlyticsEventListener;
        }
        else {
            listener = analyticsEventListener;
        }
        if (listener != null) {
            listener.onEvent(eventName, params);
        }
    }
}
