// Stand-in for Play services' TaskExecutors (obfuscated i7.k_2): a = MAIN_THREAD.
package i7;

public final class k_2 {
    public static final a0_2 a = new a0_2();
}
