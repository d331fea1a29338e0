/*
 * Checks the sync switch that the sync settings page puts in the options menu. With an account
 * already stored, the switch starts checked. Unchecking it turns SyncEnabled off and empties the
 * account name both in AccountSyncManager and in the preferences. Checking it again turns
 * SyncEnabled back on, shows the ongoing-sync toast and installs an AccountCallback as the
 * manager's listener.
 */
package app.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.SwitchCompat;

import app.billing.AccountSyncManager;
import app.filter.AppPreferences;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncToggleListenerTest {
    @Test
    public void theSyncSwitchStopsAndStartsTheSync() {
        GlobalSettingsActivity a = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        // Both the stored preference and the static name are set, so that clearing can be seen on
        // each of them.
        AppPreferences.getInstance(a).setStringSetting("google_account", "ann@example.com");
        AccountSyncManager.accountName = "ann@example.com";
        a.headerList.performItemClick(a.headerList.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(a).getOptionsMenu();
        SwitchCompat sync = (SwitchCompat) menu.getItem(0).getActionView();
        assertTrue(sync.isChecked());
        // setChecked calls the change listener synchronously, so the assertions that follow need
        // no looper idle.
        sync.setChecked(false);
        assertFalse(AppPreferences.getBooleanSetting("SyncEnabled"));
        assertEquals("", AccountSyncManager.accountName);
        assertEquals("", AppPreferences.prefs.getString("google_account", null));
        sync.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getBooleanSetting("SyncEnabled"));
        // The idle above is what lets the toast be shown before its text is compared with the
        // string resource.
        assertEquals(a.getString(R.string.pref_sync_main_ongoing), ShadowToast.getTextOfLatestToast());
        // the sign-in begins (the stand-in cancels it)
        assertTrue(AccountSyncManager.instance.listener instanceof handlers.AccountCallback);
    }
}
