package app.crash;

import android.util.Log;

import app.crash.a_2;
import app.crash.b_2;

public final class BreadcrumbRegistrar implements b_2 {
    @Override
    public final void c(a_2 messageQueue) {
        // Registers nothing and ignores the queue; level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Could not register handler for breadcrumbs events.", null);
        }
    }
}
