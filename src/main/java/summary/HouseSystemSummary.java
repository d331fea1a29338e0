/*
 * A null value, such as a list with nothing stored, is looked up as "P" instead.
 */
package summary;

import androidx.preference.Preference;

/**
 * Summary of the house system list: the name of the chosen system, Placidus ("P") when none is
 * stored.
 */
public final class HouseSystemSummary extends SummaryProvider {

    @Override
    public CharSequence provideSummary(Preference preference, Object value) {
        return entryOf(preference, value != null ? value : "P");
    }
}
