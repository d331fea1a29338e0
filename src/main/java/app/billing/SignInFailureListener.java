/*
 * Failure listener for the sign-in task that reports the exception message to the manager's
 * analytics.
 */
package app.billing;

import com.google.android.gms.tasks.OnFailureListener;

public final class SignInFailureListener implements OnFailureListener
{
    public final AccountSyncManager accountSyncManager;

    @Override
    public final void onFailure(Exception ex) {
        // The message may be null, since not every exception carries one.
        accountSyncManager.analytics.logSignUp(ex.getMessage(), 1);
    }

    public SignInFailureListener(AccountSyncManager accountSyncManager) {
        this.accountSyncManager = accountSyncManager;
    }
}
