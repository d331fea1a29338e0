// Stand-in for Play services' success completion listener (obfuscated i7.v_2): calls the
// OnSuccessListener on the executor when the task succeeded.
package i7;

import java.util.concurrent.Executor;

public final class v_2<T> implements y_2 {
    public final Executor q;
    public final f_2 t;

    public v_2(Executor executor, f_2 listener) {
        this.q = executor;
        this.t = listener;
    }

    @Override
    public final void c(i_2 task) {
        if (task.p()) {
            final Object result = task instanceof c0_2 ? ((c0_2) task).getResult() : null;
            q.execute(() -> t.c(result));
        }
    }
}
