// Stand-in for Google Mobile Ads' AdListener wrapper (obfuscated k5.k3_2).
package k5;

public final class k3_2 {
    public final e5.c_2 a;

    public k3_2(e5.c_2 listener) {
        this.a = listener;
    }
}
