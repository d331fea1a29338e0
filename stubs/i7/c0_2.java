// Stand-in for Play services' task implementation (com.google.android.gms.tasks zzw, obfuscated
// i7.c0_2): b = listener queue, x() = deliver to the listeners once the task is done.
package i7;

public final class c0_2<T> extends i_2<T> {
    public final z_2 b = new z_2();
    private boolean complete;
    private T result;
    private Exception exception;

    public final synchronized void succeed(T value) {
        result = value;
        complete = true;
    }

    public final synchronized void fail(Exception e) {
        exception = e;
        complete = true;
    }

    public final synchronized T getResult() {
        return result;
    }

    @Override
    public final synchronized boolean p() {
        return complete && exception == null;
    }

    @Override
    public final synchronized Exception k() {
        return exception;
    }

    public final void x() {
        synchronized (this) {
            if (!complete) {
                return;
            }
        }
        b.b(this);
    }
}
