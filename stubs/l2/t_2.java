// Stand-in for Play Billing's internal product entry of a details query (obfuscated l2.t_2).
package l2;

public final class t_2 {
    public final String a;

    public t_2(String sku) {
        this.a = sku;
    }
}
