/*
 * Logs each native ad load failure as a warning under tag "f", including the error text.
 */
package app.billing;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdLoadFailureListener extends AdListener
{
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        Log.w("f", "failed to load native Ad (" + error + ")");
    }
}
