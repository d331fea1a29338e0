// Stand-in for Play Core's Task (obfuscated x8.n_2): b (field) = its listener queue (b.b = add),
// b() = deliver to the listeners once done; p = isSuccessful, k = getException.
package x8;

import java.util.ArrayList;
import java.util.List;

public final class n_2 {
    public final Listeners b = new Listeners();
    private boolean complete;
    private Exception exception;

    public final synchronized void fail(Exception e) {
        exception = e;
        complete = true;
    }

    public final synchronized boolean p() {
        return complete && exception == null;
    }

    public final synchronized Exception k() {
        return exception;
    }

    public final void b() {
        synchronized (this) {
            if (!complete) {
                return;
            }
        }
        for (h_2 entry : b.drain()) {
            entry.c(this);
        }
    }

    public static final class Listeners {
        private final List<h_2> entries = new ArrayList<>();

        /**
         * Adding delivers nothing, even after completion; the real Task then delivers at once,
         * while here b() must run again.
         */
        public final synchronized void b(h_2 entry) {
            entries.add(entry);
        }

        final synchronized List<h_2> drain() {
            List<h_2> pending = new ArrayList<>(entries);
            entries.clear();
            return pending;
        }
    }
}
