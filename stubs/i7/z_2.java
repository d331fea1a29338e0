// Stand-in for Play services' internal listener queue of a task (com.google.android.gms.tasks zzr):
// a = add, b = flush with the finished task.
package i7;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class z_2 {
    private final List<y_2> listeners = new ArrayList<>();

    public final synchronized void a(y_2 listener) {
        listeners.add(listener);
    }

    public final void b(Task task) {
        List<y_2> pending;
        synchronized (this) {
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (y_2 listener : pending) {
            listener.c(task);
        }
    }
}
