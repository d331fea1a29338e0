// Stand-in for Play services' failure completion listener (obfuscated i7.u_2): calls the
// OnFailureListener on the executor when the task failed.
package i7;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public final class u_2<T> implements y_2 {
    public final Executor q;
    public final OnFailureListener t;

    public u_2(Executor executor, OnFailureListener listener) {
        this.q = executor;
        this.t = listener;
    }

    @Override
    public final void c(final Task task) {
        if (!task.isSuccessful() && task.getException() != null) {
            q.execute(() -> t.onFailure(task.getException()));
        }
    }
}
