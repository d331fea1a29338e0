package app.billing;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SignInSuccessListener implements OnSuccessListener
{
    public final AccountSyncManager accountSyncManager;

    // Launches the sign-in UI with request code 21.
    @Override
    public final void onSuccess(Object result) {
        y5.b_2 signInIntentResult = (y5.b_2) result;
        try {
            // The result comes back to the activity with request code 21, so the code that handles
            // the result must use the same number.
            accountSyncManager.activityRef.get().startIntentSenderForResult(
                    signInIntentResult.q.getIntentSender(),
                    21, null, 0, 0, 0);
        }
        catch (IntentSender.SendIntentException exception) {
            // A failed launch is recorded with the exception message and code 1.
            accountSyncManager.analytics.logSignUp(exception.getMessage(), 1);
        }
    }

    public SignInSuccessListener(AccountSyncManager accountSyncManager) {
        this.accountSyncManager = accountSyncManager;
    }
}
