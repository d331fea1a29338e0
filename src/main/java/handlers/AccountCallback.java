/*
 * Reacts only to a non-empty account name, by creating a BillingCheck; an empty name, as after
 * signing out, does nothing.
 */
package handlers;

import android.app.Activity;

import app.billing.AccountSyncManager;
import app.billing.BillingCheck;

/** Starts the server synchronization once the signed-in account is stored. */
public final class AccountCallback implements AccountSyncManager.AccountSyncListener {
    public final Activity activity;

    public AccountCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAccountNameChanged(String accountName) {
        if (!accountName.isEmpty()) {
            // The instance is not kept; creating it is the whole action.
            new BillingCheck(activity);
        }
    }
}
