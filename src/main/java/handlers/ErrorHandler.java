/*
 * An RxJava error consumer: the throwable is logged as a warning under tag k and never rethrown.
 */
package handlers;

import android.util.Log;

/** Logs a failure of the subscription check. */
public final class ErrorHandler implements io.reactivex.functions.Consumer<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
        Log.w("k", "subscription check failed", throwable);
    }
}
