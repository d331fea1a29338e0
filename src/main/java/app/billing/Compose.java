/*
 * A no-op hook: compose accepts the context and never reads it.
 */
package app.billing;

import android.content.Context;

/**
 * Called once a natal share body is built (DisplayHelper). It has nothing to add to the body, so
 * it does nothing.
 */
public final class Compose {
    public static void compose(Context context) {
    }
}
