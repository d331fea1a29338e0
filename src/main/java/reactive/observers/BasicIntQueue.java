/*
 * Base for atomic-integer-backed queue disposables whose offer is final and throws, so values
 * never enter through it.
 */
package reactive.observers;

import io.reactivex.internal.fuseable.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BasicIntQueue<T> extends AtomicInteger implements QueueDisposable<T>
{
    @Override
    public final boolean offer(T value)
    {
        throw new UnsupportedOperationException("Should not be called");
    }
}
