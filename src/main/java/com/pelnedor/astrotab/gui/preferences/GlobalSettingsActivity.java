/*
 * Hosts the global settings as a header-based preference screen. The headers come from
 * preference_headers, and only the four nested fragments plus the framework PreferenceFragment
 * pass isFragmentAllowed. Each fragment inflates its own XML and looks up preferences by key.
 * applySummaryProvider gives each of those preferences the one shared PrefixAppender, and a few
 * keys then receive their own listener in its place. The compute and sync fragments read
 * subscription access and the stored SyncEnabled flag while they are created. The general and sync
 * fragments open their own dialog fragments for the custom preference types.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.g0_2;
import androidx.preference.Preference;

import base.BasePreferenceActivity;

import com.pelnedor.astrotab.R;

import app.billing.ActionCallbacks;
import app.billing.SubscriptionManager;

import helpers.PreferenceUtils;

import app.preferences.LocationPreferenceFragment;
import app.preferences.SyncDeleteFragment;
import app.preferences.SyncToggleListener;

import app.filter.AppPreferences;

import summary.HouseSystemSummary;
import summary.PrefixAppender;
import summary.StringUtils;
import summary.SummaryProvider;

import java.util.ArrayList;

public class GlobalSettingsActivity extends BasePreferenceActivity {

    /**
     * One listener instance is shared by every preference passed to applySummaryProvider in all
     * four fragments. It is created once, when the class loads.
     */
    public final static PrefixAppender defaultSummaryProvider;

    static {
        defaultSummaryProvider = new PrefixAppender();
    }

    /**
     * Null is skipped so callers can pass findPreference results directly; those are null when a
     * key is missing from the inflated XML. Setting this listener replaces any change listener the
     * preference had, because a Preference holds only one.
     */
    public static void applySummaryProvider(Preference pref) {
        if( pref != null )
            pref.setOnPreferenceChangeListener(defaultSummaryProvider);
    }

    // <editor-fold defaultstate="collapsed" desc="Android Lifecycle">

    @Override
    public final boolean isFragmentAllowed(String frag) {
        // Fragment names not listed here are refused when the header screen loads a fragment by
        // name. A new fragment opened from the headers must be added here too.
        return
           PreferenceFragment.class.getName().equals(frag) ||
           GeneralPreferenceFragment.class.getName().equals(frag) ||
           SyncPreferenceFragment.class.getName().equals(frag) ||
           ComputePreferenceFragment.class.getName().equals(frag) ||
           AboutPreferenceFragment.class.getName().equals(frag);
    }

    @Override
    public final boolean isLargeScreen() {
        // Masks the size bits of screenLayout and compares them with XLARGE, so only extra-large
        // screens count. For example, a LARGE layout (3) is below XLARGE (4) and gives false.
        return (getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public final void loadHeaders(ArrayList headers) {
        // Load the headers from an XML resource
        addHeadersFromResource(R.xml.preference_headers, headers);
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
        // Home, the up arrow enabled in onCreate, acts like Back and is consumed here. Every other
        // item goes to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="General Fragment">

    public static class GeneralPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.preference_global, str);

            applySummaryProvider(this.findPreference("LocationMode"));
            applySummaryProvider(this.findPreference("CustomLocation"));
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            // Only SetLocationPreference gets the custom LocationPreferenceFragment, with the key
            // passed as the "key" argument and this fragment set as its target. Anything else goes
            // to the library handler, which supports only the library's own dialog preferences. A
            // new custom dialog preference on this screen therefore needs its own branch here.
            SetLocationPreference location_pref = (pref instanceof SetLocationPreference) ? (SetLocationPreference) pref : null;

            LocationPreferenceFragment custom_dialog = null;
            if( location_pref != null ) {
                custom_dialog = new LocationPreferenceFragment();
                Bundle args = new Bundle(1);
                args.putString("key", location_pref.getKey());
                custom_dialog.setArguments(args);
            }

            if( custom_dialog != null ) {
                custom_dialog.setTargetFragment(this, 0);
                custom_dialog.show(this.getFragmentManager(), custom_dialog.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Compute Fragment">

    public static class ComputePreferenceFragment extends androidx.preference.PreferenceFragmentCompat {
        public static final int DEFAULT_VALUE = 0;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.preference_compute, str);

            applySummaryProvider(this.findPreference("EphemerisMode"));

            // The StringUtils listener set in the block below takes the place of this shared one,
            // because a Preference keeps a single change listener.
            applySummaryProvider(this.findPreference("ayanamsha"));
            Preference ayanamsha_pref = this.findPreference("ayanamsha");
            if( ayanamsha_pref != null ) {
                ayanamsha_pref.setOnPreferenceChangeListener(new StringUtils());
                SummaryProvider.refresh(ayanamsha_pref);
            }

            // Restrict the sidereal mode without access level 3
            Preference siderealPref = this.findPreference("SiderealActivation");
            applySummaryProvider(siderealPref);
            // getActivity is non-null here because onCreatePreferences runs while the fragment is
            // attached.
            if(siderealPref != null && !SubscriptionManager.hasAccess(this.getActivity(), 3))
                PreferenceUtils.restrict(siderealPref);

            applySummaryProvider(this.findPreference("house_system"));
            Preference huose_pref = this.findPreference("house_system");
            // There are two outcomes. Without level 3 the preference is restricted and keeps the
            // shared PrefixAppender. With level 3, HouseSystemSummary replaces that listener and
            // the summary is refreshed.
            if( huose_pref != null ) {
                // Restrict the house systems without access level 3
                if(!SubscriptionManager.hasAccess(this.getActivity(), 3))
                    PreferenceUtils.restrict(huose_pref);
                else {
                    huose_pref.setOnPreferenceChangeListener(new HouseSystemSummary());
                    SummaryProvider.refresh(huose_pref);
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Synchronize Fragment">

    public static class SyncPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {
        public static final int DEFAULT_VALUE = 0;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.preference_sync, str);

            // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu below are never
            // called for this fragment.
            this.setHasOptionsMenu(true);

            applySummaryProvider(this.findPreference("SyncNames"));
            applySummaryProvider(this.findPreference("SyncNamesShared"));
            applySummaryProvider(this.findPreference("SyncIntp"));
            applySummaryProvider(this.findPreference("SyncIntpOverride"));
            applySummaryProvider(this.findPreference("SyncSettings"));

            applySummaryProvider(this.findPreference("SyncIntpLanguage"));
            Preference syncLocalePref = this.findPreference("SyncIntpLanguage");
            if( syncLocalePref != null ) {
                // g0_2 replaces the shared listener set two lines above as this key's change
                // listener.
                syncLocalePref.setOnPreferenceChangeListener(new g0_2());
                SummaryProvider.refresh(syncLocalePref);
            }

            // getInstance is called with the activity ahead of the static read, both here and in
            // onPrepareOptionsMenu. Keep the two calls together if either one moves.
            AppPreferences.getInstance(this.getActivity());
            boolean hasSyncService = AppPreferences.getBooleanSetting("SyncEnabled");

            // Enable the sync category only when sync is turned on
            Preference syncCat = this.findPreference("SyncCategory");
            // The category's enabled state is set only here in this fragment, from the flag stored
            // at creation time.
            if( syncCat != null )
                syncCat.setEnabled(hasSyncService);
        }

        @Override
        public final void onPrepareOptionsMenu(Menu menu) {
            AppPreferences.getInstance(this.getActivity());
            boolean hasSyncService = AppPreferences.getBooleanSetting("SyncEnabled");

            // Пока 0, это работает
            View switcher = menu.getItem(0).getActionView();
            // The action view itself is the SwitchCompat: once it is shown in the bar, getRootView is
            // the window's decor view.
            SwitchCompat sc = (SwitchCompat)switcher;
            // The switch is synced to the stored flag before this prepare's listener is attached,
            // so the sync does not reach the new SyncToggleListener. On a later prepare the
            // previous listener is still attached, and it fires only if the stored value differs
            // from the switch.
            sc.setChecked(hasSyncService);
            sc.setOnCheckedChangeListener(new SyncToggleListener(this));

        }

        @Override
        @SuppressLint("RestrictedApi")
        public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
            // hack margins in switch components
            View view = new SwitchCompat(this.requireContext(), null);
            // The right padding is 40 raw pixels, not dp, so its visible size varies with screen
            // density.
            view.setPadding(0, 0, 40, 0);

            // Clearing first leaves the switch item as the only entry in this menu, which
            // onPrepareOptionsMenu relies on when it reads item 0.
            menu.clear();
            // add with only a title gives the item no id, so the item is found by position. The
            // title matches the "SyncEnabled" setting key.
            MenuItem sync_item = menu.add("SyncEnabled");
            sync_item.setActionView(view);
            sync_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        @Override
        public final void onDisplayPreferenceDialog(Preference pref) {
            SyncDeleteFragment custom_dialog = null;
            // Same dispatch as the general fragment, here pairing DeleteDataPreference with
            // SyncDeleteFragment.
            DeleteDataPreference delData = (pref instanceof DeleteDataPreference) ? (DeleteDataPreference) pref : null;
            if( delData != null ) {
                custom_dialog = new SyncDeleteFragment();
                Bundle args = new Bundle(1);
                args.putString("key", delData.getKey());
                custom_dialog.setArguments(args);
            }

            // Show preferences dialog
            if( custom_dialog != null ) {
                custom_dialog.setTargetFragment(this, 0);
                custom_dialog.show(this.getFragmentManager(), custom_dialog.getTag());
            }
            else { // Если был передан другой тип, то пусть разбирается дальше обычный класс
                super.onDisplayPreferenceDialog(pref);
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="About Fragment">

    public static class AboutPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {
        public static final int DEFAULT_VALUE = 0;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String str) {
            this.setPreferencesFromResource(R.xml.preference_about, str);

            Preference versionPref = this.findPreference("versionPref");
            if( versionPref != null ) {
                // The summary shows versionName from AppPreferences.packageInfo, and the title is
                // replaced with app_name whenever the current title differs.
                String old_title = versionPref.getContext().getString(R.string.app_name);
                String verStr = AppPreferences.packageInfo.versionName;
                versionPref.setSummary("Version: " + verStr);

                // Set the title to the app name
                if(!TextUtils.equals(old_title, versionPref.getTitle())) {
                    versionPref.setTitle(old_title);
                }

                versionPref.setOnPreferenceClickListener(new ActionCallbacks(this));
            }
        }

    }
    // </editor-fold>

}
