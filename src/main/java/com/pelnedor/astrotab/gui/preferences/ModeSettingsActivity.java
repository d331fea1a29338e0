/*
 * Hosts per-mode planet and aspect settings as a header-based preference screen. The headers
 * loaded depend on the current AstroMode value, so the same activity shows skymap, natal, transit
 * or synastry settings. Each mode has a planet fragment and an aspect fragment that differ only in
 * the XML they inflate. Planet fragments open PlanetListFragment2 or SliderPreferenceFragment for
 * PlanetPreference and SeekBarPreference entries. Aspect fragments open OrbSettingsFragment for
 * AspectPreference entries. Because the eight fragments repeat the same code, a change to one
 * dialog path has to be made in all four modes.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;

import base.BasePreferenceActivity;

import com.pelnedor.astrotab.R;

import app.billing.AstroMode;
import app.billing.SubscriptionManager;
import app.preferences.OrbSettingsFragment;
import app.preferences.PlanetListFragment2;
import app.preferences.SliderPreferenceFragment;

import java.util.ArrayList;

public class ModeSettingsActivity extends BasePreferenceActivity {

    // <editor-fold defaultstate="collapsed" desc="Android Lifecycle">

    @Override
    public final boolean isFragmentAllowed(String frag) {
        // Only the androidx base class and the eight mode fragments may be loaded by name. A
        // fragment named in a headers XML but not listed here is refused.
        return
            androidx.preference.PreferenceFragmentCompat.class.getName().equals(frag)
         || SkymapPlanetPreferenceFragment.class.getName().equals(frag)
         || NatalPlanetPreferenceFragment.class.getName().equals(frag)
         || TransitPlanetPreferenceFragment.class.getName().equals(frag)
         || SynastryPlanetPreferenceFragment.class.getName().equals(frag)
         || SkymapAspectPreferenceFragment.class.getName().equals(frag)
         || NatalAspectPreferenceFragment.class.getName().equals(frag)
         || TransitAspectPreferenceFragment.class.getName().equals(frag)
         || SynastryAspectPreferenceFragment.class.getName().equals(frag);
    }

    @Override
    public final boolean isLargeScreen() {
        // Same test as the global settings screen: true only when the masked size bits reach
        // XLARGE.
        return (getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public final void loadHeaders(ArrayList target) {
        // Load the headers of the current mode from an XML resource
        switch(AstroMode.instance.getMode()) {
            case 0:
                addHeadersFromResource(R.xml.headers_skymap, target);
                break;

            case 1:
                addHeadersFromResource(R.xml.headers_natal, target);
                break;

            case 2:
                addHeadersFromResource(R.xml.headers_transit, target);
                break;

            case 3:
                addHeadersFromResource(R.xml.headers_synastry, target);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // show the up button in the action bar
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Menu Handling">

    @Override
    public final boolean onOptionsItemSelected( MenuItem item )
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Unlike the global screen, home is offered to the superclass first and falls back
                // to Back only when the superclass does not handle it. Either way the item counts
                // as handled.
                if(!super.onOptionsItemSelected(item)) {
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Skymap Fragments">

    public static class SkymapPlanetPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.pref_planet_skymap, str);


            // The planet selection entry is not hidden. It is enabled only with access level 3,
            // and that is checked once when the preferences are created.
            Preference planetSelection = this.findPreference("planetSelection");
            if( planetSelection != null )
                planetSelection.setEnabled(SubscriptionManager.hasAccess(this.getActivity(), 3));
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            // The two instanceof tests are not chained with else, so a preference matching both
            // would get the slider dialog. The two shown classes each extend DialogPreference
            // directly, so at most one matches.
            androidx.preference.PreferenceDialogFragmentCompat custom_dialog = null;
            if(pref instanceof PlanetPreference)
                custom_dialog = PlanetListFragment2.newInstance(pref.getKey());
            if(pref instanceof SeekBarPreference)
                custom_dialog = SliderPreferenceFragment.newInstance(pref.getKey());

            // Custom types must be caught before super, whose handler only knows the library's own
            // dialog preferences. The new dialog is built from the key and targets this fragment.
            if( custom_dialog != null ) {
                custom_dialog.setTargetFragment(this, 0);
                custom_dialog.show(this.getFragmentManager(), custom_dialog.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }

    /**
     * Only the inflated XML differs from the other modes' aspect fragments.
     */
    public static class SkymapAspectPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.pref_aspect_skymap, str);
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            // AspectPreference entries get an OrbSettingsFragment built from their key. Every
            // other type falls through to the library handler.
            OrbSettingsFragment FragmentOrbSetting = null;
            if(pref instanceof AspectPreference)
                FragmentOrbSetting = OrbSettingsFragment.newInstance(pref.getKey());

            if( FragmentOrbSetting != null ) {
                FragmentOrbSetting.setTargetFragment(this, 0);
                FragmentOrbSetting.show(this.getFragmentManager(), FragmentOrbSetting.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Natal Fragments">

    public static class NatalPlanetPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            // Natal counterpart of the skymap planet fragment. Only this XML resource differs, and
            // planetSelection gets the same level 3 check.
            this.setPreferencesFromResource(R.xml.pref_planet_natal, str);


            Preference planetSelection = this.findPreference("planetSelection");
            if( planetSelection != null )
                planetSelection.setEnabled(SubscriptionManager.hasAccess(this.getActivity(), 3));
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            // Dispatch is identical to the skymap planet fragment: PlanetPreference goes to the
            // list dialog, SeekBarPreference to the slider.
            androidx.preference.PreferenceDialogFragmentCompat custom_dialog = null;
            if(pref instanceof PlanetPreference)
                custom_dialog = PlanetListFragment2.newInstance(pref.getKey());
            if(pref instanceof SeekBarPreference)
                custom_dialog = SliderPreferenceFragment.newInstance(pref.getKey());

            if( custom_dialog != null ) {
                custom_dialog.setTargetFragment(this, 0);
                custom_dialog.show(this.getFragmentManager(), custom_dialog.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }

    /**
     * Natal counterpart of the skymap aspect fragment, differing only in pref_aspect_natal.
     */
    public static class NatalAspectPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.pref_aspect_natal, str);
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            OrbSettingsFragment FragmentOrbSetting = null;
            if(pref instanceof AspectPreference)
                FragmentOrbSetting = OrbSettingsFragment.newInstance(pref.getKey());

            if( FragmentOrbSetting != null ) {
                FragmentOrbSetting.setTargetFragment(this, 0);
                FragmentOrbSetting.show(this.getFragmentManager(), FragmentOrbSetting.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Transit Fragments">

    public static class TransitPlanetPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            // Transit counterpart of the skymap planet fragment. Only this XML resource differs,
            // and planetSelection gets the same level 3 check.
            this.setPreferencesFromResource(R.xml.pref_planet_transit, str);


            Preference planetSelection = this.findPreference("planetSelection");
            if( planetSelection != null )
                planetSelection.setEnabled(SubscriptionManager.hasAccess(this.getActivity(), 3));
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            // Dispatch is identical to the skymap planet fragment: PlanetPreference goes to the
            // list dialog, SeekBarPreference to the slider.
            androidx.preference.PreferenceDialogFragmentCompat custom_dialog = null;
            if(pref instanceof PlanetPreference)
                custom_dialog = PlanetListFragment2.newInstance(pref.getKey());
            if(pref instanceof SeekBarPreference)
                custom_dialog = SliderPreferenceFragment.newInstance(pref.getKey());

            if( custom_dialog != null ) {
                custom_dialog.setTargetFragment(this, 0);
                custom_dialog.show(this.getFragmentManager(), custom_dialog.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }

    /**
     * Transit counterpart of the skymap aspect fragment, differing only in pref_aspect_transit.
     */
    public static class TransitAspectPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.pref_aspect_transit, str);
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            OrbSettingsFragment FragmentOrbSetting = null;
            if(pref instanceof AspectPreference)
                FragmentOrbSetting = OrbSettingsFragment.newInstance(pref.getKey());

            if( FragmentOrbSetting != null ) {
                FragmentOrbSetting.setTargetFragment(this, 0);
                FragmentOrbSetting.show(this.getFragmentManager(), FragmentOrbSetting.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Synastry Fragments">

    public static class SynastryPlanetPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            // Synastry counterpart of the skymap planet fragment. Only this XML resource differs,
            // and planetSelection gets the same level 3 check.
            this.setPreferencesFromResource(R.xml.pref_planet_synastry, str);


            Preference planetSelection = this.findPreference("planetSelection");
            if( planetSelection != null )
                planetSelection.setEnabled(SubscriptionManager.hasAccess(this.getActivity(), 3));
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            // Dispatch is identical to the skymap planet fragment: PlanetPreference goes to the
            // list dialog, SeekBarPreference to the slider.
            androidx.preference.PreferenceDialogFragmentCompat custom_dialog = null;
            if(pref instanceof PlanetPreference)
                custom_dialog = PlanetListFragment2.newInstance(pref.getKey());
            if(pref instanceof SeekBarPreference)
                custom_dialog = SliderPreferenceFragment.newInstance(pref.getKey());

            if( custom_dialog != null ) {
                custom_dialog.setTargetFragment(this, 0);
                custom_dialog.show(this.getFragmentManager(), custom_dialog.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }

    /**
     * Synastry counterpart of the skymap aspect fragment, differing only in pref_aspect_synastry.
     */
    public static class SynastryAspectPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.pref_aspect_synastry, str);
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            OrbSettingsFragment FragmentOrbSetting = null;
            if(pref instanceof AspectPreference)
                FragmentOrbSetting = OrbSettingsFragment.newInstance(pref.getKey());

            if( FragmentOrbSetting != null ) {
                FragmentOrbSetting.setTargetFragment(this, 0);
                FragmentOrbSetting.show(this.getFragmentManager(), FragmentOrbSetting.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }

    // </editor-fold>

}
