package app.billing;

public final class SignInFailureListener implements i7.e_2
{
    public final AccountSyncManager accountSyncManager;

    @Override
    public final void e(Exception ex) {
        // Recorded the same way as a failed launch: the exception message with code 1.
        accountSyncManager.analytics.logSignUp(ex.getMessage(), 1);
    }

    public SignInFailureListener(AccountSyncManager accountSyncManager) {
        this.accountSyncManager = accountSyncManager;
    }
}
