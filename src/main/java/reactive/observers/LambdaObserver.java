package reactive.observers;

import androidx.lifecycle.k0_2;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The inherited reference holds the upstream. Once it equals qc.b_2.DISPOSED, values are dropped
 * and later errors go to yc.a_2.b.
 */
public final class LambdaObserver<T> extends AtomicReference<nc.b_2> implements lc.b_2<T>, nc.b_2
{
    public final pc.b_2<? super T> onNextConsumer;
    public final pc.b_2<? super Throwable> onErrorConsumer;
    public final pc.a_2 onCompleteAction;
    public final pc.b_2<? super nc.b_2> onSubscribeConsumer;

    /**
     * Only the next and error consumers are supplied. The completion and subscribe handlers are
     * fixed rc.a_2 members.
     */
    public LambdaObserver(pc.b_2 onNext, pc.b_2 onError)
    {
        super();
        rc.a_2.a_3 onComplete = rc.a_2.b;
        rc.a_2.b_2 onSubscribe = rc.a_2.c;
        this.onNextConsumer = onNext;
        this.onErrorConsumer = onError;
        onCompleteAction = onComplete;
        onSubscribeConsumer = onSubscribe;
    }

    /**
     * Acts only if qc.b_2.j accepts s. If the subscribe consumer throws, s is disposed and the
     * failure is routed to onError.
     */
    @Override
    public final void b(nc.b_2 s)
    {
        if(qc.b_2.j(this, s))
        {
            try
            {
                onSubscribeConsumer.accept(this);
            }
            catch (Throwable e)
            {
                k0_2.g(e);
                s.g();
                this.onError(e);
            }
        }

    }

    /**
     * If the consumer throws, the held upstream is disposed before onError, so no further values
     * are accepted.
     */
    @Override
    public final void c(T value)
    {
        if(this.get() != qc.b_2.DISPOSED)
        {
            try
            {
                this.onNextConsumer.accept(value);
            }
            catch (Throwable e)
            {
                k0_2.g(e);
                ((nc.b_2)this.get()).g();
                this.onError(e);
            }
        }

    }

    /**
     * DISPOSED is set before the consumer runs, so a nested or later signal is not delivered
     * again. If the consumer throws, both throwables are reported together.
     */
    @Override
    public final void onError(Throwable t)
    {
        if(this.get() != qc.b_2.DISPOSED)
        {
            this.lazySet(qc.b_2.DISPOSED);

            try
            {
                this.onErrorConsumer.accept(t);
            }
            catch (Throwable e)
            {
                k0_2.g(e);
                yc.a_2.b(new oc.a_2(Arrays.asList(new Throwable[] {t, e})));
            }
        }
        else
        {
            yc.a_2.b(t);
        }

    }

    /**
     * Marks the observer disposed. The completion action itself is never invoked here.
     */
    @Override
    public final void a()
    {
        if(this.get() != qc.b_2.DISPOSED)
        {
            this.lazySet(qc.b_2.DISPOSED);

            try
            {
                // only checks the completion action for null
                this.onCompleteAction.getClass();
            }
            catch (Throwable e)
            {
                k0_2.g(e);
                yc.a_2.b(e);
            }
        }

    }

    @Override
    public final void g()
    {
        qc.b_2.i(this);
    }
}
