// Stand-in for Play services Identity's BeginSignInResult (obfuscated y5.b_2): q = the PendingIntent
// of the sign-in UI.
package y5;

import android.app.PendingIntent;

public final class b_2 {
    public final PendingIntent q;

    public b_2(PendingIntent pendingIntent) {
        this.q = pendingIntent;
    }
}
