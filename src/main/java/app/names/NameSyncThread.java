/*
 * Uploads a batch of names off the main thread and records the outcome in the local rows.
 */
package app.names;

import android.util.Log;

import app.billing.AccountSyncManager;
import app.data.NameList;
import app.zodiac.api.ApiClient;

/**
 * Posts the given names to the server (POST /names) and, when the server takes them, marks their
 * rows synchronized. Does nothing while no account is signed in.
 */
public final class NameSyncThread extends Thread {
    public final NamesDbManager manager;
    public final NameList names;

    public NameSyncThread(NamesDbManager manager, NameList names) {
        super("NameSyncThread");
        this.manager = manager;
        this.names = names;
    }

    @Override
    public void run() {
        if (AccountSyncManager.accountName.isEmpty())
            return;
        // The synchronized column is updated for the whole batch only when postNames reports
        // success. On failure the rows are left as they were and only the batch size is logged.
        if (ApiClient.postNames(names.toJson()))
            manager.updateColumns(names, "synchronized");
        else
            Log.w("NamesDbManager", "unable to post " + names.size() + " names");
    }
}
