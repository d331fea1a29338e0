// Stand-in for Play Billing's BillingFlowParams (obfuscated l2.c_2) with its ProductDetailsParams
// (a_2) and SubscriptionUpdateParams (b_2): plain holders.
package l2;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public final class c_2 {
    public boolean a;
    public String b;
    public String c;
    public b_2 d;
    public z6.s e;
    public ArrayList<SkuDetails> f;
    public boolean g;

    public static final class a_2 {
    }

    public static final class b_2 {
        /** Old purchase token. */
        public String a;
        /** Proration mode. */
        public int b;
    }
}
