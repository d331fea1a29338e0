// Stand-in for Play services' Throwable helper (obfuscated e7.z): d = addSuppressed.
package e7;

public final class z {
    public static void d(Throwable target, Throwable suppressed) {
        if (target != suppressed) {
            target.addSuppressed(suppressed);
        }
    }
}
