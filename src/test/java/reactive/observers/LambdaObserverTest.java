/*
 * Checks LambdaObserver against real RxJava 2 sources: a finished Observable, a failing one, and a
 * PublishSubject that keeps emitting after the observer is disposed or after its value consumer
 * throws. Both consumers write into one list, so a single assertion checks which values and errors
 * arrived and in what order.
 */
package reactive.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** LambdaObserver under real RxJava 2: values and errors reach the consumers until disposed. */
public class LambdaObserverTest {

    @Test
    public void forwardsValuesAndErrorsUntilDisposed() {
        List<Object> seen = new ArrayList<>();
        // just(1, 2, 3) emits synchronously inside subscribe, so the list is complete before the
        // assertion runs.
        Observable.just(1, 2, 3).subscribe(new LambdaObserver<Integer>(seen::add, seen::add));
        assertEquals(List.of(1, 2, 3), seen);

        // The list is shared by all three scenarios, so it is cleared before each one.
        seen.clear();
        IllegalStateException failure = new IllegalStateException("boom");
        // Throwable equality is identity, so the assertion proves the very same exception object
        // reached the error consumer.
        Observable.error(failure).subscribe(new LambdaObserver<Object>(seen::add, seen::add));
        assertEquals(List.of(failure), seen);

        seen.clear();
        PublishSubject<Integer> subject = PublishSubject.create();
        LambdaObserver<Integer> observer = new LambdaObserver<>(seen::add, seen::add);
        subject.subscribe(observer);
        subject.onNext(1);
        // Disposing between the two onNext calls is what the last assertion measures: 2 is still
        // pushed into the subject but must not reach the list.
        observer.dispose();
        assertTrue(observer.isDisposed());
        subject.onNext(2);
        assertEquals(List.of(1), seen);
    }

    @Test
    public void aThrowingConsumerDisposesAndReportsTheError() {
        List<Object> errors = new ArrayList<>();
        PublishSubject<Integer> subject = PublishSubject.create();
        // The value consumer throws on the first value; the test expects that exception to go to
        // the error consumer instead of escaping onNext.
        subject.subscribe(new LambdaObserver<Integer>(v -> { throw new IllegalArgumentException("bad " + v); }, errors::add));
        subject.onNext(7);
        assertEquals(1, errors.size());
        assertEquals("bad 7", ((Throwable) errors.get(0)).getMessage());
        // No observers left means the observer also cut its subscription after the consumer
        // failed.
        assertTrue(!subject.hasObservers());
    }
}
