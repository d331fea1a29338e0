/*
 * Checks the single-pane interpretation list of InterpretationTextActivity and the gate in front
 * of its editor. openList binds the compute service by hand, starts the activity and lays the
 * RecyclerView out at a fixed size, so that its rows exist. Rows are then read by position: 0 is
 * the Sun in its sign and 2 is the Moon. The row contents come from whatever InterpretationCache
 * holds for the case. A click on a row opens the editor only for a signed-in account that has made
 * the purchase.
 */
package app.interpretation;

import static app.billing.ApiHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.AccountSyncManager;
import app.billing.ApiHost;
import app.billing.AstroMode;
import app.names.InterpretationCache;
import app.zodiac.api.Interpretation;
import app.zodiac.api.Quote;

import com.android.billingclient.api.Purchase;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.gui.interpretation.InterpretationEditorActivity;
import com.pelnedor.astrotab.gui.interpretation.InterpretationTextActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterpretationItemViewTest {
    @ClassRule
    public static final ApiHost api = new ApiHost();
    Application app;
    Planet sun;
    String sign;

    @Before
    public void chart() {
        app = RuntimeEnvironment.getApplication();
        sun = SunChart.sun(app);
        sign = SunChart.sign(sun);
        // This runs after SunChart.sun, which sets mode 0. So the chart is computed in mode 0, but
        // the list runs in mode 1.
        AstroMode.instance.setMode(1);
    }

    static Quote quote(int id, String text, String language, int rating) {
        Quote q = new Quote();
        q.textId = id;
        q.text = text;
        q.language = language;
        q.rating = rating;
        q.source = "Source " + id;
        return q;
    }

    /** The rows of the single-pane list: Sun in its sign, the Ascendant, the Moon (natal mode). */
    RecyclerView openList() {
        ZodiaComputeService service = Robolectric.buildService(ZodiaComputeService.class).create().get();
        // Registers the created service's binder, so the activity's bindService call receives this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZodiaComputeService.class), service.onBind(new Intent()));
        InterpretationTextActivity activity = Robolectric.buildActivity(InterpretationTextActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.interpretation_recycler_view);
        // Without a measure and a layout the RecyclerView creates no child views, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void rowShowsTheCachedPreferredText() {
        Interpretation intp = new Interpretation();
        intp.intpId = 7;
        intp.mode = "natal";
        intp.type = sign;
        intp.planet1 = "sun";
        // The doubled apostrophe is saved as given. The row shows a single one, as the assertion
        // on the Sun row checks.
        intp.entries.add(quote(1, "It''s the first", "en", 2));
        intp.entries.add(quote(2, "The second", "en", 4));
        new InterpretationCache(app).saveInterpretation(intp, 1);
        RecyclerView list = openList();
        InterpretationItemView sunRow = (InterpretationItemView) list.getChildAt(0);
        // The row shows the first cached text, not the higher-rated second one. The count "+1" is
        // the number of texts beyond the one shown.
        assertEquals("It's the first", sunRow.textView.getText().toString());
        assertEquals("Source 1", sunRow.creditView.getText().toString());
        assertEquals("+1", sunRow.numberView.getText().toString());
        assertEquals(2.5f, sunRow.ratingBar.getRating(), 0.01f);
        InterpretationItemView moonRow = (InterpretationItemView) list.getChildAt(2);
        // The Moon has no cached case, so its row shows only the no-interpretation hint.
        assertEquals(app.getString(R.string.no_intp_found), moonRow.textView.getHint().toString());
        // unpaid: the native ad template is shown, the ad stand-in fails to load and that is logged
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.adText).getVisibility());
        // This is the first log entry under tag "f".
        assertTrue(ShadowLog.getLogsForTag("f").get(0).msg.startsWith("failed to load native Ad"));
    }

    @Test
    public void theEditorGateSendsAnUnsignedUserToSignIn() {
        // An empty account name counts as signed out.
        AccountSyncManager.accountName = "";
        RecyclerView list = openList();
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is started. The click instead installs an AccountCallback as the listener
        // and creates a sync client.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(AccountSyncManager.instance.listener instanceof handlers.AccountCallback);
        assertNotNull(AccountSyncManager.instance.syncClient);
    }

    @Test
    public void theEditorOpensOnlyWithAccess() throws Exception {
        AccountSyncManager.accountName = "ann@example.com";
        RecyclerView list = openList();
        list.getChildAt(0).performClick();
        // The first click by a signed-in account starts no activity. It sets l2.a_2.last, and the
        // test waits for that.
        await(() -> l2.a_2.last != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        // testPurchase receives a purchase built from its JSON and signature. After that, a second
        // click opens the editor.
        l2.a_2.last.testPurchase(new Purchase("{\"orderId\":\"o-1\",\"purchaseToken\":\"pt-1\"}", "sig"));
        list.getChildAt(0).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(InterpretationEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the very Sun of the row in its "bundle" extra.
        assertEquals(sun, editor.getBundleExtra("bundle").getSerializable("planet"));
    }
}
