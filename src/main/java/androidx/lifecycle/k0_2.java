/*
 * Holds only constant code arrays; nothing here reads them.
 */
package androidx.lifecycle;

/**
 * App constants (not an AndroidX class): the codes stored in settings.db "signs" rows.
 * v: the twelve signs, w: elements (fire, earth, air, water), x: modalities (cardinal, fixed,
 * mutable), y: polarities (positive, negative).
 */
public final class k0_2 {
    /**
     * In this order, sign i has element w[i % 4], modality x[i % 3] and polarity y[i % 2]; CANCER,
     * index 3, is WATER, CARDINAL, NEGATIVE.
     */
    public static final String[] v = {"ARIES", "TAURUS", "GEMINI", "CANCER", "LEO", "VIRGO", "LIBRA",
            "SCORPIO", "SAGITTARIUS", "CAPRICORN", "AQUARIUS", "PISCES"};
    public static final String[] w = {"FIRE", "EARTH", "AIR", "WATER"};
    public static final String[] x = {"CARDINAL", "FIXED", "MUTABLE"};
    public static final String[] y = {"POSITIVE", "NEGATIVE"};
}
