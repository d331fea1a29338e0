// Stand-in for Firebase's component Provider (com.google.firebase.inject.Provider).
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
