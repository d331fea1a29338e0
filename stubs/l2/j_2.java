// Stand-in for Play Billing's internal time-out callback (obfuscated l2.j_2). The client never
// schedules it (no service here).
package l2;

public final class j_2 implements Runnable {
    public j_2(int kind, Object listener) {
    }

    @Override
    public final void run() {
    }
}
