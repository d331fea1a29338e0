/*
 * Success listener for the sign-in request: it opens the returned sign-in UI from the manager's
 * current activity and logs the error if the UI cannot be launched.
 */
package app.billing;

import android.content.IntentSender;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.tasks.OnSuccessListener;

public final class SignInSuccessListener implements OnSuccessListener
{
    public final AccountSyncManager accountSyncManager;

    // Launches the sign-in UI with request code 21.
    @Override
    public final void onSuccess(Object result) {
        // The task's result is cast to BeginSignInResult; any other type throws.
        BeginSignInResult signInIntentResult = (BeginSignInResult) result;
        try {
            // The activity receives the outcome through onActivityResult under request code 21. A
            // null weak reference here would throw NullPointerException, which the catch below
            // does not handle.
            accountSyncManager.activityRef.get().startIntentSenderForResult(
                    signInIntentResult.getPendingIntent().getIntentSender(),
                    21, null, 0, 0, 0);
        }
        catch (IntentSender.SendIntentException exception) {
            // Only a failure to send the intent is logged, with the same code 1 as a failed
            // sign-in task.
            accountSyncManager.analytics.logSignUp(exception.getMessage(), 1);
        }
    }

    public SignInSuccessListener(AccountSyncManager accountSyncManager) {
        this.accountSyncManager = accountSyncManager;
    }
}
