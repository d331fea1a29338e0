/*
 * Pure static degree arithmetic with no state; longitude results pass through normalize, and the
 * alias methods only forward to their counterparts.
 */
package app.oblanex;

/**
 * Angle helpers in degrees: ecliptic longitudes and degree/minute input of coordinates.
 */
public final class AngleUtil {

    /** The angle brought into [0, 360). */
    public static double normalize(double angle) {
        double a = angle % 360.0;
        // % keeps the dividend's sign, so -30 stays -30 and is lifted to 330, while 720 gives 0.
        return a < 0 ? a + 360.0 : a;
    }

    /** Midpoint of the shorter arc between two longitudes. */
    public static double average(double a, double b) {
        // average(350, 10): 10 - 350 + 180 = -160, normalized to 200 and halved to 100; 350 + 100
        // - 90 = 360, normalized to 0, the midpoint across 0.
        return normalize(a + normalize(b - a + 180.0) / 2.0 - 90.0);
    }

    /** Separation of two longitudes folded into 0..180, minus the exact aspect angle. */
    public static double deviationFrom(double a, double b, int exactAngle) {
        double separation = normalize(a - b);
        // 10 and 350 are 20 apart either way. 130 and 10 against a trine of 120 give 0, and a
        // negative result means inside the exact angle.
        return (separation > 180.0 ? 360.0 - separation : separation) - exactAngle;
    }

    public static double difference(double a, double b, int exactAngle) {
        return deviationFrom(a, b, exactAngle);
    }

    /** Degrees and minutes to decimal degrees, negative for south or west. */
    public static double toDecimalDegrees(int degrees, int minutes, boolean negative) {
        double value = degrees + minutes / 60.0;
        return negative ? -value : value;
    }

    public static double fromDms(int degrees, int minutes, boolean negative) {
        return toDecimalDegrees(degrees, minutes, negative);
    }

    /** {whole degrees, minutes, sign (-1 or 1)} of a decimal angle. */
    public static int[] splitDms(double angle) {
        double abs = Math.abs(angle);
        int degrees = (int) abs;
        // The 1e-6 stops a fraction such as 12.35, stored just below it, from giving 20 minutes
        // instead of 21. The sign is returned separately, so -0.5 keeps it with 0 degrees.
        return new int[] {degrees, (int) Math.floor((abs - degrees) * 60.0 + 1e-6), angle < 0 ? -1 : 1};
    }
}
