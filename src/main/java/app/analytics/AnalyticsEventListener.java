package app.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

/**
 * Listens to analytics events and forwards them, depending on their origin, to {@link
 * y9.b_2}.
 */
public final class AnalyticsEventListener implements r9.a_2.a_3
{
    public y9.b_2 crashlyticsEventListener;
    public y9.b_2 analyticsEventListener;

    public final void a(int messageId, Bundle bundle) {
        String message = String.format(Locale.US,
                "Analytics listener received message. ID: %d, Extras: %s", messageId, bundle);
        // Level 2 is Log.VERBOSE. The message is formatted even when it is not logged.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, (Throwable) null);
        }

        // bundle must not be null. Events without a name are dropped.
        String eventName = bundle.getString("name");
        if (eventName == null) {
            return;
        }

        Bundle params = bundle.getBundle("params");
        if (params == null) {
            params = new Bundle();
        }

        y9.b_2 listener;
        // An "_o" of "clx" goes to the Crashlytics listener. Any other or missing origin goes to
        // the analytics listener.
        if ("clx".equals(params.getString("_o"))) {
            listener = crashlyticsEventListener;
        }
        else {
            listener = analyticsEventListener;
        }
        // If the chosen listener is unset, the event is dropped.
        if (listener != null) {
            listener.a(params, eventName);
        }
    }
}
