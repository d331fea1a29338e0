// Stand-in for the Preconditions of the dependency injection bundled in Firebase Performance
// (obfuscated a3.c_2): b = checkNotNullFromProvides.
package a3;

public final class c_2 {
    public static <T> T b(T reference) {
        if (reference == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return reference;
    }
}
