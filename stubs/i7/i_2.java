// Stand-in for Play services' Task (com.google.android.gms.tasks.Task, obfuscated i7.i_2):
// p = isSuccessful, k = getException.
package i7;

public abstract class i_2<T> {
    public abstract boolean p();

    public abstract Exception k();
}
