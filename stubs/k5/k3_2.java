// Stand-in for Google Mobile Ads' AdListener wrapper (obfuscated k5.k3_2).
package k5;

public final class k3_2 {
    public final com.google.android.gms.ads.AdListener a;

    public k3_2(com.google.android.gms.ads.AdListener listener) {
        this.a = listener;
    }
}
