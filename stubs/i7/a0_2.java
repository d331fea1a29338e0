// Stand-in for Play services' main-thread executor (com.google.android.gms.tasks TaskExecutors,
// obfuscated i7.a0_2): runs work on the main looper.
package i7;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class a0_2 implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable command) {
        handler.post(command);
    }
}
