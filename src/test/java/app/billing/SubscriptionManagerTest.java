/*
 * Follows an unpaid user from launch to a recorded purchase. While the program is locked, the
 * share item is hidden, the purchase entry and ad container are shown, and the search key starts a
 * subscription check that finds the account unpaid instead of opening search. A purchase reported
 * through the billing client's test entry then unlocks the program. The test confirms this live,
 * and again after recreating the activity: ads are gone, share is offered, and the search key
 * opens SearchListActivity.
 */
package app.billing;

import static app.billing.ApiHost.await;
import static app.billing.ApiHost.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.MainActivity;
import com.pelnedor.astrotab.gui.search.SearchListActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest {
    @ClassRule
    public static final ApiHost api = new ApiHost();

    static void searchKey(MainActivity activity) {
        // A single key-down event with down and event time 1000 and no repeats.
        activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(1000, 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH, 0));
    }

    static android.view.Menu toolbarMenu(MainActivity activity) {
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void unpaidGatesHoldUntilATestPurchaseUnlocksThem() throws Exception {
        ActivityController<MainActivity> controller = Launcher.start();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) ;
        MenuItem share = toolbarMenu(activity).findItem(R.id.menu_share);
        MenuItem purchase = activity.navigationView.getMenu().findItem(R.id.nav_purchase);
        assertFalse(share.isVisible());
        assertTrue(purchase.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adContainer).getVisibility());
        // the search key starts the purchase flow: the server says unpaid, billing is unavailable
        searchKey(activity);
        // Waits until l2.a_2.last is set, since the purchase call below goes through it.
        await(() -> l2.a_2.last != null);
        assertTrue(server.calls.contains("GET /api/subscription"));
        assertNull(shadow.getNextStartedActivity());
        assertTrue(SubscriptionManager.isLocked(activity));
        assertEquals(5, SubscriptionManager.getEnabledTabs(activity).length);
        // only a test's own call reports a purchase; the program's own code then unlocks
        l2.a_2.last.testPurchase(new Purchase("{\"orderId\":\"o-1\",\"purchaseToken\":\"pt-1\"}", "sig"));
        // Idling runs the program's response to the purchase before the lock is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SubscriptionManager.isLocked(activity));
        assertFalse(purchase.isVisible());
        // Recreating the activity checks that the unlock holds beyond the live menu: the new
        // activity builds its ads and toolbar from the stored state.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
        assertTrue(toolbarMenu(activity).findItem(R.id.menu_share).isVisible());
        searchKey(activity);
        assertEquals(SearchListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
