/*
 * Reads the orientation from the context's resources on each call, so it follows configuration
 * changes; a square or undefined orientation makes both methods return false.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation checks from the current configuration. Also named util, screen and
 * app.display OrientationUtils by its callers.
 */
public final class OrientationUtils {
    public static boolean isPortrait(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
