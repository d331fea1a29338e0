/*
 * Deletes synced data from end to end and checks the result. A name is saved locally. The account
 * is signed in through MainActivity's activity result and synced to the ApiHost server. Then the
 * SyncDelete preference on the settings screen is clicked and its confirmation dialog accepted.
 * The server must drop both the user and their names and stay that way while the looper keeps
 * running. Finally, the local names table, the in-memory account name and the sync preferences
 * must all be cleared.
 */
package app.preferences;

import static app.billing.ApiHost.await;
import static app.billing.ApiHost.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.util.Base64;

import androidx.preference.PreferenceFragmentCompat;

import app.billing.AccountSyncManager;
import app.billing.ApiHost;
import app.billing.BillingCheck;
import app.data.NameEntry;
import app.data.NameList;
import app.filter.AppPreferences;
import app.names.NamesDbManager;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.MainActivity;
import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class SyncDeleteFragmentTest {
    static final String ANN = "ann@example.com";
    /**
     * A class rule, so one ApiHost runs for every test in the class; the statically imported
     * server and await come from it.
     */
    @ClassRule
    public static final ApiHost api = new ApiHost();

    @Test
    public void deleteSyncedDataCallsTheServerAndClearsTheLocalData() throws Exception {
        MainActivity main = Launcher.start().get();
        NameList mine = new NameList();
        mine.add(new NameEntry("Carl", false, new GregorianCalendar(1970, 1, 2, 3, 4), 1f, 45, 5, "", "", ""));
        NamesDbManager names = new NamesDbManager(main);
        // The name is saved before sign-in, so the first sync has an entry to upload; the await
        // below waits for that upload.
        names.saveNames(mine, true, false);
        // signed in with the test's own credential, and synchronized
        BillingCheck.checkBilling(main);
        // Idling runs what the billing check posted to the main thread before the sign-in result
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // The token has the three dot-separated parts of a JWT, and only the middle part carries
        // data: the JSON email claim in URL-safe base64 without line breaks.
        String idToken = "h." + Base64.encodeToString(("{\"email\":\"" + ANN + "\"}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s";
        // Hands the sign-in result straight to the activity; the id extra and the token's claim
        // carry the same address.
        main.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("id", ANN).putExtra("idToken", idToken));
        // getOrDefault gives an empty map until the account's first upload exists, so polling
        // never meets a null.
        await(() -> server.names.getOrDefault(ANN, new LinkedHashMap<>()).containsKey("Carl"));

        GlobalSettingsActivity a = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        // Clicks the header at position 2; the idle that follows lets the fragment load into
        // settings_container.
        a.headerList.performItemClick(a.headerList.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat sync = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        sync.findPreference("SyncDelete").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !server.users.containsKey(ANN) && !server.names.containsKey(ANN));
        // 100 rounds of 20 ms real sleep plus 60 ms of looper time give about 2 s of real time and
        // 6 s of main-looper time.
        for (int i = 0; i < 100; i++) { // the sync threads run on: nothing registers the account again
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        assertFalse(server.users.containsKey(ANN) || server.names.containsKey(ANN));
        // names.new DbHelper() opens the same database through the manager's inner helper; zero
        // rows means the local copy was deleted too.
        assertEquals(0, DatabaseUtils.queryNumEntries(names.new DbHelper().getReadableDatabase(), "names"));
        assertEquals("", AccountSyncManager.accountName);
        // The key must hold an empty string: with the null default, a removed key would also fail
        // this assertion.
        assertEquals("", AppPreferences.prefs.getString("google_account", null));
        assertFalse(AppPreferences.prefs.getBoolean("user_synchronized", true));
    }
}
