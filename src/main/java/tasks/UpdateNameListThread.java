/*
 * After a sync changes the names, logs and broadcasts SyncHelper_complete through the
 * BillingCheck's application context. NameListActivity sends the same local broadcast after an
 * import, so name list receivers reload.
 */
package tasks;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing.BillingCheck;
import app.names.NamesDbManager;

/** Told when the names synchronization started by a BillingCheck has ended: the name lists reload. */
public final class UpdateNameListThread implements NamesDbManager.NamesChangeListener {
    public final BillingCheck billingCheck;

    public UpdateNameListThread(BillingCheck billingCheck) {
        this.billingCheck = billingCheck;
    }

    @Override
    public final void onNamesChanged() {
        Log.i("NamesDbManager", "<== names synchronized");
        LocalBroadcastManager.getInstance(billingCheck.appContext).sendBroadcast(new Intent("SyncHelper_complete"));
    }
}
