// Stand-in for Google Mobile Ads' NativeAd (obfuscated r5.b_2) and its OnNativeAdLoadedListener
// (c_2, a = onNativeAdLoaded). No native ad is ever loaded here.
package r5;

public abstract class b_2 {
    public interface c_2 {
        void a(b_2 nativeAd);
    }
}
