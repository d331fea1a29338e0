package app.billing;

import android.util.Log;

public final class AdLoadFailureListener extends e5.c_2
{
    @Override
    public final void c(e5.j_2 error) {
        // This only logs the error. No retry or state change follows.
        Log.w("f", "failed to load native Ad (" + error + ")");
    }
}
