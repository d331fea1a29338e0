/*
 * Handles the consume reply for one purchase. It logs the reply to analytics, forwards the
 * returned token to SubscriptionManager.sendPurchaseToken only on response code 0, and logs either
 * the order id or the failure reason.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

public final class PurchaseConsumer {
    public final SubscriptionManager manager;
    public final Purchase purchase;

    public PurchaseConsumer(SubscriptionManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    public final void onConsumeResponse(l2.d_2 billingResult, String outToken) {
        SubscriptionManager mgr = manager;
        Purchase consumePurchase = purchase;
        mgr.analytics.logPurchase(billingResult.a, "consumePurchase", billingResult.b);
        if (billingResult.a == 0) {
            SubscriptionManager.sendPurchaseToken(outToken);
            Log.i("k", "consumePurchase#consumeAsync : " + consumePurchase.c.optString("orderId"));
        } else {
            Log.w("k", "consumePurchase#consumeAsync returns : " + billingResult.a
                    + " reason: " + billingResult.b);
        }

        // Runs after either outcome, so billingClient.q is called once per consume reply.
        mgr.billingClient.q();
    }
}
