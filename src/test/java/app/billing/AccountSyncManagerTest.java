/*
 * Drives sign-in and two-way synchronisation against the test web service. The server holds one
 * name and one interpretation text for the account, while the device holds another name and a
 * cached interpretation key with no text. After a rotation, the recreated MainActivity must be the
 * one AccountSyncManager references. A billing gate then starts sign-in, and the sign-in result
 * stores the account and shows it in the drawer header. The test waits for the names to cross both
 * ways, for the user to be registered and marked synchronized, and for the server text to fill the
 * cache. Finally it points the API at a path that gives no token and checks that the user is
 * posted again and the synchronized flag is cleared.
 */
package app.billing;

import static app.billing.ApiHost.await;
import static app.billing.ApiHost.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import app.data.NameEntry;
import app.data.NameList;
import app.filter.AppPreferences;
import app.filter.ChartRepository;
import app.names.InterpretationCache;
import app.names.NamesDbManager;
import app.zodiac.api.ApiClient;
import app.zodiac.api.Interpretation;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.MainActivity;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncManagerTest {
    /**
     * The one account used throughout: the server's name map is keyed by it, the sign-in result
     * carries it, and the stored preference and header text are compared with it.
     */
    static final String ANN = "ann@example.com";
    @ClassRule
    public static final ApiHost api = new ApiHost();

    /**
     * Every entry shares the same birth data and place, so entries differ only by name, and
     * hasName can tell them apart by name alone.
     */
    static NameEntry name(String name) {
        return new NameEntry(name, true, new GregorianCalendar(1980, 4, 17, 8, 30), 2f, 48.85, 2.35, "Paris", "IDF", "France");
    }

    static boolean hasName(NameList list, String name) {
        for (NameEntry e : list)
            if (e.getName().equals(name))
                return true;
        return false;
    }

    @Test
    public void signInResultStoresTheAccountAndSyncsWithTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LinkedHashMap<String, JSONObject> serverNames = new LinkedHashMap<>();
        serverNames.put("Bob", name("Bob").toJson());
        Interpretation local = new Interpretation();
        local.mode = "natal";
        local.type = "ari";
        local.planet1 = "sun";
        // The server's maps are filled while holding the server's monitor.
        synchronized (server) {
            server.names.put(ANN, serverNames);
            server.putText(server.intp("natal", "ari", "sun", ""), new app.zodiac.api.Quote().toJson().put("text", "Server text"));
        }
        NameList mine = new NameList();
        mine.add(name("Carl"));
        // The device starts with a name the server lacks and an interpretation key with no text,
        // so the sync must upload the one and fill in the other.
        new NamesDbManager(app).saveNames(mine, true, false);
        new InterpretationCache(app).saveInterpretation(local, 0);

        ActivityController<MainActivity> main = Launcher.start();
        // the screen is recreated (a rotation) before an account is asked for: the new one takes over
        MainActivity old = main.get();
        MainActivity activity = main.recreate().get();
        assertNotSame(old, activity);
        assertSame(activity, AccountSyncManager.instance.activityRef.get());
        // a gate asks for an account: the sign-in begins (and is cancelled in the stand-in) ...
        BillingCheck.checkBilling(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AccountSyncManager.accountName);
        // ... and its result hands in a credential without a picture
        String idToken = "h." + Base64.encodeToString(("{\"email\":\"" + ANN + "\"}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s";
        // The result is handed straight to the activity, as the sign-in screen's return would be.
        activity.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("id", ANN).putExtra("idToken", idToken));
        assertEquals(ANN, AppPreferences.prefs.getString("google_account", ""));
        assertEquals(ANN, ((TextView) activity.navigationView.getHeaderView(0).findViewById(R.id.AccountNameTextView)).getText().toString());

        // Both directions must finish: the device's name has reached the server, and the server's
        // name is in the local repository.
        await(() -> server.names.get(ANN).containsKey("Carl") && hasName(ChartRepository.getInstance(app).database, "Bob"));
        assertTrue(server.users.containsKey(ANN));
        assertNotNull(ApiClient.authorization);
        assertTrue(AppPreferences.prefs.getBoolean("user_synchronized", false));
        // A new filter is built on each poll because setFilter fills that object's entries from
        // the cache as it stands at that moment.
        await(() -> {
            Interpretation filter = new Interpretation();
            filter.mode = "natal";
            filter.type = "ari";
            filter.planet1 = "sun";
            new InterpretationCache(app).setFilter(filter);
            return !filter.entries.isEmpty() && filter.entries.get(0).text.equals("Server text");
        });

        // a later sync gets no token (no answer): the user is posted again, not taken for synchronized
        System.setProperty("astrotab.api.url", server.root() + "down");
        // Constructing a BillingCheck starts another sync, which is expected to post the user to
        // the new root.
        new BillingCheck(activity);
        await(() -> server.calls.contains("POST /down/user") && !AppPreferences.prefs.getBoolean("user_synchronized", true));
    }
}
