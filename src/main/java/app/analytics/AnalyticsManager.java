package app.analytics;

import androidx.lifecycle.k0_2;

import java.util.ArrayList;

import v9.w_2;

import z4.h_2;

/** Sets up default analytics components and connects to the analytics provider once it is available. */
public final class AnalyticsManager
{
    public final ArrayList pendingListeners;
    public volatile z9.b_2 analyticsEventDispatcher;
    public volatile y9.a_2 analyticsConnector;

    /**
     * Defaults are assigned before the availability handler is registered, so the handler never
     * sees these fields unset. They are volatile so a replacement made on one thread is seen on
     * others.
     */
    public AnalyticsManager(ra.a_2<r9.a_2> analyticsDeferredProvider) {
        z9.c_2 defaultDispatcher = new z9.c_2();
        y9.a_2 nopConnector = new y9.c_2();
        analyticsEventDispatcher = defaultDispatcher;
        pendingListeners = new ArrayList<>();
        analyticsConnector = nopConnector;
        h_2 availabilityHandler = new h_2(this);
        ((w_2) analyticsDeferredProvider).a(availabilityHandler);
    }
}
