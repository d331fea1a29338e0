// Stand-in for Firebase Performance's Utils.saturatedIntCast.
package util;

public final class Numbers {
    public static int saturatedIntCast(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }
}
