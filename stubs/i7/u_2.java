// Stand-in for Play services' failure completion listener (obfuscated i7.u_2): calls the
// OnFailureListener on the executor when the task failed.
package i7;

import java.util.concurrent.Executor;

public final class u_2<T> implements y_2 {
    public final Executor q;
    public final e_2 t;

    public u_2(Executor executor, e_2 listener) {
        this.q = executor;
        this.t = listener;
    }

    @Override
    public final void c(final i_2 task) {
        if (!task.p() && task.k() != null) {
            q.execute(() -> t.e(task.k()));
        }
    }
}
