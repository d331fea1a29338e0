// Stand-in for Play services' internal task completion listener (com.google.android.gms.tasks
// zzq): c is called once the task is done.
package i7;

import com.google.android.gms.tasks.Task;

public interface y_2 {
    void c(Task task);
}
