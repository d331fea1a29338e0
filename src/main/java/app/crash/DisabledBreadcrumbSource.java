/*
 * Gives Crashlytics a breadcrumb source that never feeds its handler any event, so no breadcrumbs
 * come from it. Its only effect is an optional debug log line.
 */
package app.crash;

import android.util.Log;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

public final class DisabledBreadcrumbSource implements BreadcrumbSource {
    @Override
    public final void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        // Registers nothing and ignores the handler; level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Could not register handler for breadcrumbs events.", null);
        }
    }
}
