// Stand-in for Google Mobile Ads' initialization listener (obfuscated k5.k2_2).
package k5;

public final class k2_2 {
    public final l2_2 a;

    public k2_2(l2_2 manager) {
        this.a = manager;
    }
}
