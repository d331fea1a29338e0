// Stand-in for Play services' task implementation (com.google.android.gms.tasks zzw, obfuscated
// i7.c0_2): b = listener queue, x() = deliver to the listeners once the task is done. Only what
// the sign-in code calls is done; the other Task members answer as for a task without listeners.
package i7;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public final class c0_2<T> extends Task<T> {
    public final z_2 b = new z_2();
    private boolean complete;
    private T result;
    private Exception exception;

    /**
     * Completing neither runs listeners queued before it nor refuses a second completion, which
     * just overwrites; the library's task flushes its listeners and throws on a second completion.
     */
    public final synchronized void succeed(T value) {
        result = value;
        complete = true;
    }

    public final synchronized void fail(Exception e) {
        exception = e;
        complete = true;
    }

    /**
     * Before completion this gives null where the library's getResult throws
     * IllegalStateException.
     */
    @Override
    public final synchronized T getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    @Override
    public final <X extends Throwable> T getResult(Class<X> type) throws X {
        synchronized (this) {
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
        }
        return getResult();
    }

    @Override
    public final synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public final boolean isCanceled() {
        return false;
    }

    @Override
    public final synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public final synchronized Exception getException() {
        return exception;
    }

    @Override
    public final Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(k_2.a, listener);
    }

    @Override
    public final Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(k_2.a, listener);
    }

    @Override
    public final Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        b.a(new v_2<>(executor, listener));
        x();
        return this;
    }

    @Override
    public final Task<T> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(k_2.a, listener);
    }

    @Override
    public final Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(k_2.a, listener);
    }

    @Override
    public final Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        b.a(new u_2<>(executor, listener));
        x();
        return this;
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
