/*
 * Turns a stored language code into that language's name in the device locale: "fr" on an English
 * device gives "French", and null or "DEFAULT" give the device's own language.
 */
package androidx.fragment.app;

import androidx.preference.Preference;

import java.util.Locale;

import summary.SummaryProvider;

/**
 * Summary of the interpretation language list (an app class the build placed in this package):
 * the name of the chosen language, that of the device for "DEFAULT".
 */
public final class g0_2 extends SummaryProvider {

    @Override
    public CharSequence provideSummary(Preference preference, Object value) {
        Locale locale = value == null || "DEFAULT".equals(value) ? Locale.getDefault() : new Locale((String) value);
        return locale.getDisplayLanguage();
    }
}
