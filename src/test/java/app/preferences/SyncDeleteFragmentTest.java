package app.preferences;

import static app.billing.ApiHost.await;
import static app.billing.ApiHost.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import app.billing.AccountSyncManager;
import app.billing.ApiHost;
import app.billing.BillingCheck;
import app.data.NameEntry;
import app.data.NameList;
import app.filter.AppPreferences;
import app.names.NamesDbManager;
import app.zodiac.api.ApiClient;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class SyncDeleteFragmentTest {
    static final String ANN = "ann@example.com";
    @ClassRule
    public static final ApiHost api = new ApiHost();

    @Test
    public void deleteSyncedDataCallsTheServerAndClearsTheLocalData() throws Exception {
        GlobalSettingsActivity a = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        NameList mine = new NameList();
        mine.add(new NameEntry("Carl", false, new GregorianCalendar(1970, 1, 2, 3, 4), 1f, 45, 5, "", "", ""));
        NamesDbManager names = new NamesDbManager(a);
        names.saveNames(mine, true, false);
        synchronized (server) {
            server.users.put(ANN, "2020-01-01 00:00:00");
            server.names.put(ANN, new LinkedHashMap<>());
        }
        AppPreferences.getInstance(a).setStringSetting("google_account", ANN);
        AppPreferences.setBooleanSetting("user_synchronized", true);
        AccountSyncManager.accountName = ANN;
        new BillingCheck(a);
        await(() -> server.names.get(ANN).containsKey("Carl"));

        a.headerList.performItemClick(a.headerList.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat sync = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        sync.findPreference("SyncDelete").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !server.users.containsKey(ANN) && !server.names.containsKey(ANN));
        assertEquals(0, DatabaseUtils.queryNumEntries(names.new DbHelper().getReadableDatabase(), "names"));
        assertEquals("", AccountSyncManager.accountName);
        assertEquals("", AppPreferences.prefs.getString("google_account", null));
        assertFalse(AppPreferences.prefs.getBoolean("user_synchronized", true));
    }
}
