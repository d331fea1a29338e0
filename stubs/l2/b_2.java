// Stand-in for Play Billing's BillingClientStateListener (obfuscated l2.b_2): a = onBillingSetupFinished.
package l2;

public interface b_2 {
    void a(d_2 billingResult);
}
