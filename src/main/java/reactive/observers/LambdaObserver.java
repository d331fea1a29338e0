package reactive.observers;

import io.reactivex.exceptions.Exceptions;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The inherited reference holds the upstream. Once it equals io.reactivex.internal.disposables.DisposableHelper.DISPOSED, values are dropped
 * and later errors go to yc.a_2.b.
 */
public final class LambdaObserver<T> extends AtomicReference<io.reactivex.disposables.Disposable> implements io.reactivex.Observer<T>, io.reactivex.disposables.Disposable
{
    public final io.reactivex.functions.Consumer<? super T> onNextConsumer;
    public final io.reactivex.functions.Consumer<? super Throwable> onErrorConsumer;
    public final io.reactivex.functions.Action onCompleteAction;
    public final io.reactivex.functions.Consumer<? super io.reactivex.disposables.Disposable> onSubscribeConsumer;

    /**
     * Only the next and error consumers are supplied. The completion and subscribe handlers are
     * fixed rc.a_2 members.
     */
    public LambdaObserver(io.reactivex.functions.Consumer onNext, io.reactivex.functions.Consumer onError)
    {
        super();
        io.reactivex.functions.Action onComplete = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        io.reactivex.functions.Consumer onSubscribe = io.reactivex.internal.functions.Functions.emptyConsumer();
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
    public final void onSubscribe(io.reactivex.disposables.Disposable s)
    {
        if(io.reactivex.internal.disposables.DisposableHelper.setOnce(this, s))
        {
            try
            {
                onSubscribeConsumer.accept(this);
            }
            catch (Throwable e)
            {
                Exceptions.throwIfFatal(e);
                s.dispose();
                this.onError(e);
            }
        }

    }

    /**
     * If the consumer throws, the held upstream is disposed before onError, so no further values
     * are accepted.
     */
    @Override
    public final void onNext(T value)
    {
        if(this.get() != io.reactivex.internal.disposables.DisposableHelper.DISPOSED)
        {
            try
            {
                this.onNextConsumer.accept(value);
            }
            catch (Throwable e)
            {
                Exceptions.throwIfFatal(e);
                ((io.reactivex.disposables.Disposable)this.get()).dispose();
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
        if(this.get() != io.reactivex.internal.disposables.DisposableHelper.DISPOSED)
        {
            this.lazySet(io.reactivex.internal.disposables.DisposableHelper.DISPOSED);

            try
            {
                this.onErrorConsumer.accept(t);
            }
            catch (Throwable e)
            {
                Exceptions.throwIfFatal(e);
                io.reactivex.plugins.RxJavaPlugins.onError(new io.reactivex.exceptions.CompositeException(Arrays.asList(new Throwable[] {t, e})));
            }
        }
        else
        {
            io.reactivex.plugins.RxJavaPlugins.onError(t);
        }

    }

    /**
     * Marks the observer disposed. The completion action itself is never invoked here.
     */
    @Override
    public final void onComplete()
    {
        if(this.get() != io.reactivex.internal.disposables.DisposableHelper.DISPOSED)
        {
            this.lazySet(io.reactivex.internal.disposables.DisposableHelper.DISPOSED);

            try
            {
                // only checks the completion action for null
                this.onCompleteAction.getClass();
            }
            catch (Throwable e)
            {
                Exceptions.throwIfFatal(e);
                io.reactivex.plugins.RxJavaPlugins.onError(e);
            }
        }

    }

    @Override
    public final void dispose()
    {
        io.reactivex.internal.disposables.DisposableHelper.dispose(this);
    }

    @Override
    public final boolean isDisposed()
    {
        return this.get() == io.reactivex.internal.disposables.DisposableHelper.DISPOSED;
    }
}
