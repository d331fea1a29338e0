/*
 * Connects billing whether or not the server check succeeded; the success flag is only logged.
 */
package consumers;

import android.util.Log;

import app.billing.BillingSetupListener;
import app.billing.SubscriptionManager;

/**
 * Runs on the main thread once the server check is done: connects the billing client, whose
 * setup listener then looks up the product or the purchases already made.
 */
public final class ConfigConsumer implements io.reactivex.functions.Consumer<Boolean> {
    public final SubscriptionManager manager;

    public ConfigConsumer(SubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(Boolean success) {
        Log.v("k", "subscription check done: " + success);
        // The new client is put on the manager before connecting, where the setup listener, which
        // is given only the manager, can reach it.
        manager.billingClient = new l2.a_2(manager.activity, manager.purchaseListener);
        manager.billingClient.startConnection(new BillingSetupListener(manager));
    }
}
