// Stand-in for Play services' internal task completion listener (com.google.android.gms.tasks
// zzq): c is called once the task is done.
package i7;

public interface y_2 {
    void c(i_2 task);
}
