// Stand-in for Play services' Preconditions (com.google.android.gms.common.internal.Preconditions,
// obfuscated g6.n_2).
package g6;

public final class n_2 {
    /** checkNotNull. */
    public static <T> T h(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** checkNotEmpty. */
    public static String e(String string) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }
}
