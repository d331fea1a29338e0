// Stand-in for Play Billing's internal time-out callback (obfuscated l2.g_2). The client never
// schedules it (no service here).
package l2;

public final class g_2 implements Runnable {
    public g_2(int kind, Object listener) {
    }

    @Override
    public final void run() {
    }
}
