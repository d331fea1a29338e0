/*
 * Handles a purchases query result. Every result goes to analytics first, and then only result
 * code 0 with a purchase list updates the owned status.
 */
package listeners;

import android.util.Log;

import app.billing.SubscriptionManager;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Takes the purchases already made and records whether the product is owned. */
public final class PurchasesHandler {
    public final SubscriptionManager manager;

    public PurchasesHandler(SubscriptionManager manager) {
        this.manager = manager;
    }

    public final void a(l2.d_2 billingResult, List<Purchase> purchases) {
        manager.analytics.logPurchase(billingResult.a, "queryPurchases", billingResult.b);
        if (billingResult.a == 0 && purchases != null) {
            // Any purchase counts as owned and an empty list records not owned; any other result
            // only logs.
            manager.refreshPurchaseStatus(!purchases.isEmpty());
        } else {
            Log.w("k", "queryPurchasesAsync returns: " + billingResult.a);
        }
    }
}
