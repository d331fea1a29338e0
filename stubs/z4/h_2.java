// Stand-in for Firebase Crashlytics' analytics-available handler (obfuscated z4.h_2).
package z4;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class h_2 implements Deferred.DeferredHandler<AnalyticsConnector> {
    public final Object a;

    public h_2(Object owner) {
        this.a = owner;
    }

    /**
     * The provider is ignored; Crashlytics hooks analytics events up at this point.
     */
    @Override
    public final void handle(Provider<AnalyticsConnector> provider) {
    }
}
