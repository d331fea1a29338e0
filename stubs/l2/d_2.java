// Stand-in for Play Billing's BillingResult (com.android.billingclient.api.BillingResult, obfuscated
// l2.d_2): a = response code, b = debug message.
package l2;

public final class d_2 {
    public int a;
    public String b;

    public d_2() {
    }

    public d_2(int code, String message) {
        this.a = code;
        this.b = message;
    }

    public final int getResponseCode() {
        return a;
    }

    public final String getDebugMessage() {
        return b;
    }
}
