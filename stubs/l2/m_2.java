// Stand-in for Play Billing's internal queryPurchasesAsync call (obfuscated l2.m_2). The client never runs it (no
// service here); if called it yields nothing.
package l2;

import java.util.concurrent.Callable;

public final class m_2 implements Callable<Object> {
    public m_2(a_2 client, Object listener) {
    }

    @Override
    public final Object call() {
        return null;
    }
}
