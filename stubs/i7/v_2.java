// Stand-in for Play services' success completion listener (obfuscated i7.v_2): calls the
// OnSuccessListener on the executor when the task succeeded.
package i7;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public final class v_2<T> implements y_2 {
    public final Executor q;
    public final OnSuccessListener t;

    public v_2(Executor executor, OnSuccessListener listener) {
        this.q = executor;
        this.t = listener;
    }

    @Override
    public final void c(Task task) {
        if (task.isSuccessful()) {
            final Object result = task.getResult();
            q.execute(() -> t.onSuccess(result));
        }
    }
}
