package tasks;

import android.util.Log;

import app.billing.BillingCheck;
import app.names.NamesDbManager;

/** Told when the names synchronization started by a BillingCheck has ended. */
public final class UpdateNameListThread implements NamesDbManager.NamesChangeListener {
    public final BillingCheck billingCheck;

    public UpdateNameListThread(BillingCheck billingCheck) {
        this.billingCheck = billingCheck;
    }

    @Override
    public final void onNamesChanged() {
        Log.i("NamesDbManager", "<== names synchronized");
    }
}
