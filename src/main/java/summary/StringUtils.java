/*
 * Gives the list entry for the value; a value missing from the list leaves the summary null.
 */
package summary;

import androidx.preference.Preference;

/**
 * Summary of the ayanamsha list: the name of the chosen ayanamsha.
 */
public final class StringUtils extends SummaryProvider {

    @Override
    public CharSequence provideSummary(Preference preference, Object value) {
        return entryOf(preference, value);
    }
}
