// Stand-in for Google Mobile Ads' native ad listener wrapper (obfuscated p6.q10).
package p6;

public final class q10 {
    public final com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener a;

    public q10(com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener listener) {
        this.a = listener;
    }
}
