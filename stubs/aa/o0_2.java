// Stand-in for Firebase Crashlytics' callable runner (obfuscated aa.o0_2): runs the task and sets
// the completion source's task from its result.
package aa;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class o0_2 implements Runnable {
    private final Callable<?> task;
    private final TaskCompletionSource completionSource;

    public o0_2(Callable<?> task, TaskCompletionSource completionSource) {
        this.task = task;
        this.completionSource = completionSource;
    }

    @Override
    public final void run() {
        try {
            completionSource.setResult(task.call());
        } catch (Exception e) {
            completionSource.setException(e);
        }
    }
}
