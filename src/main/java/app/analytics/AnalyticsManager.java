/*
 * Starts analytics with placeholder parts: a disabled breadcrumb source and an unavailable event
 * logger. It then registers a handler with the deferred analytics connector, so the connector can
 * be connected once it becomes available.
 */
package app.analytics;

import app.crash.DisabledBreadcrumbSource;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.inject.Deferred;

import java.util.ArrayList;

import z4.h_2;

/** Sets up default analytics components and connects to the analytics provider once it is available. */
public final class AnalyticsManager
{
    public final ArrayList pendingListeners;
    /**
     * Volatile, so a replacement assigned on another thread is seen by later readers.
     */
    public volatile BreadcrumbSource breadcrumbSource;
    public volatile AnalyticsEventLogger analyticsEventLogger;

    public AnalyticsManager(Deferred<AnalyticsConnector> analyticsConnectorDeferred) {
        DisabledBreadcrumbSource disabledBreadcrumbSource = new DisabledBreadcrumbSource();
        AnalyticsEventLogger unavailableLogger = new UnavailableAnalyticsEventLogger();
        breadcrumbSource = disabledBreadcrumbSource;
        pendingListeners = new ArrayList<>();
        analyticsEventLogger = unavailableLogger;
        // The handler is built and registered only after every field holds its default, so a
        // handler that runs at once still finds no null field.
        h_2 availabilityHandler = new h_2(this);
        analyticsConnectorDeferred.whenAvailable(availabilityHandler);
    }
}
