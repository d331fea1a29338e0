package reactive.observers;

/**
 * Allows at most one terminal signal downstream. After done, errors go to yc.a_2.b instead and
 * completion is ignored.
 */
public abstract class BasicFuseableObserver<T, R> implements io.reactivex.Observer<T>, io.reactivex.internal.fuseable.QueueDisposable<R>
{
    public final io.reactivex.Observer<? super R> downstream;
    public io.reactivex.disposables.Disposable upstream;
    public io.reactivex.internal.fuseable.QueueDisposable<T> queue;
    public boolean done;

    public BasicFuseableObserver(io.reactivex.Observer<? super R> actual)
    {
        this.downstream = actual;
    }

    /**
     * A null argument is reported and not stored. A second call disposes the new argument and
     * keeps the first. upstream and queue are set before downstream.b, so downstream may call back
     * into this observer during that call.
     */
    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable)
    {
        if(disposable == null)
        {
            io.reactivex.plugins.RxJavaPlugins.onError(
                new NullPointerException("next is null")
            );
        }
        else if(upstream != null)
        {
            disposable.dispose();

            io.reactivex.plugins.RxJavaPlugins.onError(new io.reactivex.exceptions.ProtocolViolationException("Disposable already set!"));
        }
        else
        {
            this.upstream = disposable;

            if(disposable instanceof io.reactivex.internal.fuseable.QueueDisposable)
                this.queue = (io.reactivex.internal.fuseable.QueueDisposable<T>) disposable;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onError(Throwable throwable)
    {
        if(this.done)
        {
            io.reactivex.plugins.RxJavaPlugins.onError(throwable);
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
     * Requires that the upstream was an sc.a_2. Otherwise queue is null.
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
     * Valid only after b has stored an upstream.
     */
    @Override
    public final void dispose()
    {
        this.upstream.dispose();
    }
}
