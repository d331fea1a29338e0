// Stand-in for Play Billing's internal getBuyIntent call (obfuscated l2.i_2). The client never runs it (no
// service here); if called it yields nothing.
package l2;

import java.util.concurrent.Callable;

public final class i_2 implements Callable<Object> {
    public i_2(a_2 client, String sku, String type) {
    }

    @Override
    public final Object call() {
        return null;
    }
}
