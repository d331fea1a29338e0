// Stand-in for Play Billing's BillingClient (com.android.billingclient.api.BillingClient, obfuscated
// l2.a_2). There is no Play Store here: setup ends with BILLING_UNAVAILABLE (3), the client never
// becomes ready, so every query or purchase flow answers 3 with no items; only a test's own testPurchase call reports a purchase.
package l2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class a_2 {
    /** Library version sent with requests. */
    public String b = "stand-in";
    /** Handler the results are delivered on. */
    public final Handler c = new Handler(Looper.getMainLooper());
    public final Context e;
    public final f_2 listener;
    /** Feature flags of a connected service: none is supported. */
    public boolean h, j, k, m, n, o, p, q, r;

    public a_2(Context context, f_2 purchasesUpdatedListener) {
        this.e = context;
        this.listener = purchasesUpdatedListener;
        // Each new client replaces last, so testPurchase can reach only the client made most
        // recently.
        last = this;
    }

    /** startConnection: ends with BILLING_UNAVAILABLE (3). */
    public final void startConnection(b_2 stateListener) {
        stateListener.a(r_2.i);
    }

    /** isReady(): never. */
    public final boolean r() {
        return false;
    }

    /** endConnection(). */
    public final void q() {
    }

    /** The handler for the results. */
    public final Handler s() {
        return c;
    }

    /** Result of a call made while the service is not connected. */
    public final d_2 u() {
        return r_2.i;
    }

    /** Reports a failed flow to the purchases listener; never a purchase. */
    public final void t(d_2 result) {
        // OK (0), USER_CANCELED (1) and ITEM_ALREADY_OWNED (7) all become BILLING_UNAVAILABLE (3),
        // so a flow never reports success to the listener.
        if (result.a == 0 || result.a == 1 || result.a == 7) {
            result = r_2.i;
        }
        listener.a(result, null);
    }

    /** The client the program made last, for a test's own testPurchase call. */
    public static a_2 last;

    /** Test entry, for a test's own call only: reports a purchase as made (code 0) to the purchases listener. */
    public final void testPurchase(com.android.billingclient.api.Purchase purchase) {
        listener.a(new d_2(0, "test purchase"), java.util.Collections.singletonList(purchase));
    }

    /** Runs a call on the service: there is none, so nothing is run. */
    public final Future v(Callable call, long timeoutMillis, Runnable onTimeout, Handler handler) {
        return null;
    }
}
