/*
 * For a list, the summary is the entry for the value, or null when the value is unlisted; for any
 * other preference, the current summary is set back unchanged.
 */
package summary;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * Default change listener of the settings screens: a list preference shows its chosen entry,
 * any other preference keeps its summary. Every change is accepted.
 */
public final class PrefixAppender extends SummaryProvider {

    @Override
    public CharSequence provideSummary(Preference preference, Object value) {
        return preference instanceof ListPreference ? entryOf(preference, value) : preference.getSummary();
    }
}
