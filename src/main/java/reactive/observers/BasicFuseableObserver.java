package reactive.observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Allows at most one terminal signal downstream. After done, errors go to RxJavaPlugins.onError
 * instead and completion is ignored.
 */
public abstract class BasicFuseableObserver<T, R> implements Observer<T>, QueueDisposable<R>
{
    public final Observer<? super R> downstream;
    public Disposable upstream;
    public QueueDisposable<T> queue;
    public boolean done;

    public BasicFuseableObserver(Observer<? super R> actual)
    {
        this.downstream = actual;
    }

    /**
     * A null argument is reported and not stored. A second call disposes the new argument and
     * keeps the first. upstream and queue are set before downstream.onSubscribe, so downstream may
     * call back into this observer during that call.
     */
    @Override
    public final void onSubscribe(Disposable disposable)
    {
        if(disposable == null)
        {
            RxJavaPlugins.onError(
                new NullPointerException("next is null")
            );
        }
        else if(upstream != null)
        {
            disposable.dispose();

            RxJavaPlugins.onError(new ProtocolViolationException("Disposable already set!"));
        }
        else
        {
            this.upstream = disposable;

            if(disposable instanceof QueueDisposable)
                this.queue = (QueueDisposable<T>) disposable;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onError(Throwable throwable)
    {
        if(this.done)
        {
            RxJavaPlugins.onError(throwable);
        }
        else
        {
            this.done = true;
            this.downstream.onError(throwable);
        }

    }

    @Override
    public final void onComplete()
    {
        if(!this.done)
        {
            this.done = true;
            this.downstream.onComplete();
        }
    }

    @Override
    public final boolean offer(R value)
    {
        throw new UnsupportedOperationException("Should not be called!");
    }

    /**
     * Requires that the upstream was a QueueDisposable. Otherwise queue is null.
     */
    @Override
    public final void clear()
    {
        this.queue.clear();
    }

    @Override
    public final boolean isEmpty()
    {
        return this.queue.isEmpty();
    }

    /**
     * Valid only after onSubscribe has stored an upstream.
     */
    @Override
    public final void dispose()
    {
        this.upstream.dispose();
    }
}
