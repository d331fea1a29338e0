// Stand-in for Play services Identity's BeginSignInResult
// (com.google.android.gms.auth.api.identity.BeginSignInResult): the PendingIntent of the sign-in UI.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class BeginSignInResult {
    private final PendingIntent pendingIntent;

    public BeginSignInResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
