// Stand-in for Play Billing's PurchasesUpdatedListener (obfuscated l2.f_2): a = onPurchasesUpdated.
package l2;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void a(d_2 billingResult, List<Purchase> purchases);
}
