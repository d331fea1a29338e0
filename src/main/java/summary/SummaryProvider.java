/*
 * Subclasses supply only provideSummary. The shared onPreferenceChange sets that summary, stops
 * and starts the compute service, and accepts the value. refresh shows the summary for the stored
 * value when a screen is built.
 */
package summary;

import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;

/**
 * Preference 1.0.0 has no Preference.SummaryProvider. A provider here is the preference's change
 * listener instead: it shows the summary for the stored value, then for each accepted new value.
 * As the change listener of the settings screens it also restarts the compute service, whose
 * builders read the compute settings (house system, ayanamsha) and the place when it is created.
 */
public abstract class SummaryProvider implements Preference.OnPreferenceChangeListener {

    public abstract CharSequence provideSummary(Preference preference, Object value);

    /**
     * Shows the summary that the preference's own provider gives for the stored value.
     */
    public static void refresh(Preference preference) {
        // The preference's change listener must be a SummaryProvider, or this cast throws.
        SummaryProvider provider = (SummaryProvider) preference.getOnPreferenceChangeListener();
        // Only a list preference has a stored value to pass; any other preference gets null.
        Object value = preference instanceof ListPreference ? ((ListPreference) preference).getValue() : null;
        preference.setSummary(provider.provideSummary(preference, value));
    }

    /**
     * The entry shown for a value of a list preference, or null when the value is not listed.
     */
    public static CharSequence entryOf(Preference preference, Object value) {
        ListPreference list = (ListPreference) preference;
        // The value must be a String; an unlisted value gives index -1, so the entry is null.
        int index = list.findIndexOfValue((String) value);
        return index >= 0 ? list.getEntries()[index] : null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(provideSummary(preference, newValue));
        Intent service = new Intent(preference.getContext(), ZodiaComputeService.class);
        // Stopping first makes the next start create the service anew, instead of only sending a
        // start command to the running one.
        preference.getContext().stopService(service);
        preference.getContext().startService(service);
        // Returning true accepts the change, so the value is stored after the summary has already
        // been set.
        return true;
    }
}
