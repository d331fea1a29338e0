// Stand-in for Google Mobile Ads' native ad listener wrapper (obfuscated p6.q10).
package p6;

public final class q10 {
    public final r5.b_2.c_2 a;

    public q10(r5.b_2.c_2 listener) {
        this.a = listener;
    }
}
