package reactive.observers;

/**
 * Allows at most one terminal signal downstream. After done, errors go to yc.a_2.b instead and
 * completion is ignored.
 */
public abstract class BasicFuseableObserver<T, R> implements lc.b_2<T>, sc.a_2<R>
{
    public final lc.b_2<? super R> downstream;
    public nc.b_2 upstream;
    public sc.a_2<T> queue;
    public boolean done;

    public BasicFuseableObserver(lc.b_2<? super R> actual)
    {
        this.downstream = actual;
    }

    /**
     * A null argument is reported and not stored. A second call disposes the new argument and
     * keeps the first. upstream and queue are set before downstream.b, so downstream may call back
     * into this observer during that call.
     */
    @Override
    public final void b(nc.b_2 disposable)
    {
        if(disposable == null)
        {
            yc.a_2.b(
                new NullPointerException("next is null")
            );
        }
        else if(upstream != null)
        {
            disposable.g();

            yc.a_2.b(new oc.c_2());
        }
        else
        {
            this.upstream = disposable;

            if(disposable instanceof sc.a_2)
                this.queue = (sc.a_2<T>) disposable;

            downstream.b(this);
        }
    }

    @Override
    public final void onError(Throwable throwable)
    {
        if(this.done)
        {
            yc.a_2.b(throwable);
        }
        else
        {
            this.done = true;
            this.downstream.onError(throwable);
        }

    }

    @Override
    public final void a()
    {
        if(!this.done)
        {
            this.done = true;
            this.downstream.a();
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
    public final void g()
    {
        this.upstream.g();
    }
}
