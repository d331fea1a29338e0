/*
 * Removes one name from the account on the server, off the main thread.
 */
package app.names;

import android.net.Uri;

import app.billing.AccountSyncManager;
import app.zodiac.api.ApiClient;

/**
 * Deletes a name on the server (DELETE /names/&lt;name&gt;). Does nothing while no account is
 * signed in.
 */
public final class DeleteNameThread extends Thread {
    public final String name;

    public DeleteNameThread(String name) {
        super("DeleteNameThread");
        this.name = name;
    }

    @Override
    public void run() {
        if (AccountSyncManager.accountName.isEmpty())
            return;
        // ApiClient.method is static shared state, so it is set just before the request that reads
        // it.
        ApiClient.method = "DELETE";
        // Uri.encode turns the name into a single path segment: "A/B" becomes "A%2FB".
        ApiClient.request("/names/" + Uri.encode(name), null);
    }
}
