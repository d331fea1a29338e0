/*
 * Adapts two consumers into an Observer that can also be disposed. onSubscribe stores the upstream
 * once, and onNext passes each value to the next consumer. The first terminal event stores
 * DISPOSED before running its handler, so at most one of onError and onComplete is handled. A
 * failure in the next consumer disposes the upstream and becomes an error. dispose and isDisposed
 * work on the same reference, so disposing from outside also stops values.
 */
package reactive.observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The inherited reference holds the upstream. Once it equals DisposableHelper.DISPOSED, values
 * are dropped and later errors go to RxJavaPlugins.onError.
 */
public final class LambdaObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable
{
    public final Consumer<? super T> onNextConsumer;
    public final Consumer<? super Throwable> onErrorConsumer;
    public final Action onCompleteAction;
    public final Consumer<? super Disposable> onSubscribeConsumer;

    /**
     * Only the next and error consumers are supplied. The completion and subscribe handlers are
     * fixed Functions members.
     */
    public LambdaObserver(Consumer onNext, Consumer onError)
    {
        super();
        this.onNextConsumer = onNext;
        this.onErrorConsumer = onError;
        onCompleteAction = Functions.EMPTY_ACTION;
        onSubscribeConsumer = Functions.emptyConsumer();
    }

    /**
     * Acts only if DisposableHelper.setOnce accepts s. If the subscribe consumer throws, s is
     * disposed and the failure is routed to onError.
     */
    @Override
    public final void onSubscribe(Disposable s)
    {
        if(DisposableHelper.setOnce(this, s))
        {
            try
            {
                onSubscribeConsumer.accept(this);
            }
            catch (Throwable e)
            {
                // Fatal errors such as VirtualMachineError are rethrown instead of being routed to
                // onError.
                Exceptions.throwIfFatal(e);
                s.dispose();
                this.onError(e);
            }
        }

    }

    @Override
    public final void onNext(T value)
    {
        if(this.get() != DisposableHelper.DISPOSED)
        {
            try
            {
                this.onNextConsumer.accept(value);
            }
            catch (Throwable e)
            {
                Exceptions.throwIfFatal(e);
                // The upstream is disposed before onError, because onError replaces the reference
                // with DISPOSED and the upstream could no longer be reached.
                this.get().dispose();
                this.onError(e);
            }
        }

    }

    @Override
    public final void onError(Throwable t)
    {
        if(this.get() != DisposableHelper.DISPOSED)
        {
            // Stored before the consumer runs, so a reentrant call from inside it sees a finished
            // observer; the upstream is replaced, not disposed.
            this.lazySet(DisposableHelper.DISPOSED);

            try
            {
                this.onErrorConsumer.accept(t);
            }
            catch (Throwable e)
            {
                Exceptions.throwIfFatal(e);
                // Both the original error and the consumer's failure are kept in one
                // CompositeException so neither is lost.
                RxJavaPlugins.onError(new CompositeException(Arrays.asList(new Throwable[] {t, e})));
            }
        }
        else
        {
            RxJavaPlugins.onError(t);
        }

    }

    @Override
    public final void onComplete()
    {
        if(this.get() != DisposableHelper.DISPOSED)
        {
            // Marked first, so a later onError goes to RxJavaPlugins and any onNext is dropped.
            this.lazySet(DisposableHelper.DISPOSED);

            try
            {
                // only checks the completion action for null
                this.onCompleteAction.getClass();
            }
            catch (Throwable e)
            {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }

    }

    @Override
    public final void dispose()
    {
        // Atomically stores DISPOSED and disposes the previous upstream if one was set; repeated
        // calls have no further effect.
        DisposableHelper.dispose(this);
    }

    @Override
    public final boolean isDisposed()
    {
        // True after dispose or after any terminal event, since all of them store DISPOSED.
        return this.get() == DisposableHelper.DISPOSED;
    }
}
