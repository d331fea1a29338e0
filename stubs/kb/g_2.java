// Stand-in for Firebase Performance's Timer (obfuscated kb.g_2): c = reset, q = start time in
// microseconds, a = microseconds elapsed since then.
package kb;

public final class g_2 {
    public long q;
    private long startNanos;

    public g_2() {
        c();
    }

    public final void c() {
        q = System.currentTimeMillis() * 1000L;
        startNanos = System.nanoTime();
    }

    public final long a() {
        return (System.nanoTime() - startNanos) / 1000L;
    }
}
