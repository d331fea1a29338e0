// Stand-in for Play Billing's internal querySkuDetailsAsync call (obfuscated l2.y_2). The client never runs it (no
// service here); if called it yields nothing.
package l2;

import java.util.concurrent.Callable;

public final class y_2 implements Callable<Object> {
    public y_2(a_2 client, String type, java.util.List products, Object listener) {
    }

    @Override
    public final Object call() {
        return null;
    }
}
