/*
 * restrict only disables the preference; its stored value, summary and listeners are left as they
 * were.
 */
package helpers;

import androidx.preference.Preference;

/**
 * Helpers for the settings screens.
 */
public final class PreferenceUtils {

    /**
     * A preference reserved to the full version cannot be changed without it.
     */
    public static void restrict(Preference preference) {
        preference.setEnabled(false);
    }
}
