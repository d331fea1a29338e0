// Stand-in for the bundled fixed-size thread pool of the merged library code (obfuscated n3): its
// threads start only when work is given.
package n3;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool extends ThreadPoolExecutor {
    public ThreadPool(int threads) {
        super(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
