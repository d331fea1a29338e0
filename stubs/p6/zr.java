// Stand-in for Google Mobile Ads' NativeAdOptions parcel (obfuscated p6.zr): plain holder.
package p6;

/**
 * Stores the eight constructor arguments unchanged and in order in final fields a to h, with no
 * checks or defaults.
 */
public final class zr {
    public final int a;
    public final boolean b;
    public final int c;
    public final boolean d;
    public final int e;
    public final Object f;
    public final boolean g;
    public final int h;

    public zr(int version, boolean returnUrlsForImageAssets, int imageOrientation, boolean requestMultipleImages,
            int adChoicesPlacement, Object videoOptions, boolean customMuteThisAd, int mediaAspectRatio) {
        this.a = version;
        this.b = returnUrlsForImageAssets;
        this.c = imageOrientation;
        this.d = requestMultipleImages;
        this.e = adChoicesPlacement;
        this.f = videoOptions;
        this.g = customMuteThisAd;
        this.h = mediaAspectRatio;
    }
}
