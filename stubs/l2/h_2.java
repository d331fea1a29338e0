// Stand-in for Play Billing's internal getBuyIntent call (extra params) (obfuscated l2.h_2). The client never runs it (no
// service here); if called it yields nothing.
package l2;

import java.util.concurrent.Callable;

public final class h_2 implements Callable<Object> {
    public h_2(a_2 client, int apiVersion, String sku, String type, c_2 params, android.os.Bundle extras) {
    }

    @Override
    public final Object call() {
        return null;
    }
}
