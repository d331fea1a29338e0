/*
 * Applies a change of the sync switch. It stores SyncEnabled and enables or disables the
 * SyncCategory preference to match. When sync is turned on, it shows a short toast and starts a
 * billing check. When it is turned off, it blanks and persists the linked account.
 */
package app.preferences;

import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.preference.Preference;

import app.billing.AccountSyncManager;
import app.billing.BillingCheck;
import app.filter.AppPreferences;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;

public final class SyncToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final GlobalSettingsActivity.SyncPreferenceFragment owner;

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences appPreferences = AppPreferences.getInstance(this.owner.getActivity());
        appPreferences.setBooleanSetting("SyncEnabled", isChecked);

        // The category may be missing from the fragment's preferences, hence the null check. The
        // setting is stored either way.
        Preference category = this.owner.findPreference("SyncCategory");

        if (category != null) {
            category.setEnabled(isChecked);
        }
        if (isChecked) {
            Toast toast = Toast.makeText(this.owner.getContext(), R.string.pref_sync_main_ongoing, Toast.LENGTH_SHORT);
            toast.show();

            BillingCheck.checkBilling(this.owner.getActivity());
        } else {
            AccountSyncManager accountSyncManager = AccountSyncManager.getInstance(this.owner.getActivity());
            // Clears the account the same way as SyncDeleteFragment, but leaves the names table
            // and the user_synchronized flag unchanged.
            AccountSyncManager.accountName = "";
            accountSyncManager.accountPictureUrl = "";
            accountSyncManager.persistAccount();
        }
    }

    public SyncToggleListener(GlobalSettingsActivity.SyncPreferenceFragment syncPreferenceFragment) {
        this.owner = syncPreferenceFragment;
    }

}
