/*
 * Starts a background SyncTask for the activity only when AccountSyncManager.startSync returns
 * false and an account name is already known.
 */
package app.billing;

import handlers.AccountCallback;
import handlers.DefaultSetupCallback;
import sync.SyncTask;

import android.app.Activity;
import android.content.Context;

public final class BillingCheck {

    public interface SetupCallback {

    }

    public final Context appContext;
    public SetupCallback callback;

    public BillingCheck(Activity activity) {
        appContext = activity.getApplicationContext();
        callback = new DefaultSetupCallback(this);
        new Thread(new SyncTask(1, this, activity)).start();
    }

    public static void checkBilling(Activity activity) {
        if (!AccountSyncManager.getInstance(activity).startSync(new AccountCallback(activity))) {
            if (!AccountSyncManager.accountName.isEmpty()) {
                // The new object is not kept here; creating it is enough, because the constructor
                // starts the SyncTask thread.
                new BillingCheck(activity);
            }
        }
    }

}
