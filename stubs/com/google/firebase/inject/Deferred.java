// Stand-in for Firebase's component Deferred (com.google.firebase.inject.Deferred): nothing becomes
// available here, so a handler is never called.
package com.google.firebase.inject;

public interface Deferred<T> {
    void whenAvailable(DeferredHandler<T> handler);

    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}
