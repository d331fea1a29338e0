// Stand-in for Firebase Crashlytics' callable runner (obfuscated aa.o0_2): runs the task and sets
// the completion source's task from its result.
package aa;

import java.util.concurrent.Callable;

public final class o0_2 implements Runnable {
    private final Callable<?> task;
    private final i7.j_2 completionSource;

    public o0_2(Callable<?> task, i7.j_2 completionSource) {
        this.task = task;
        this.completionSource = completionSource;
    }

    @Override
    public final void run() {
        try {
            completionSource.a.succeed(task.call());
        } catch (Exception e) {
            completionSource.a.fail(e);
        }
    }
}
