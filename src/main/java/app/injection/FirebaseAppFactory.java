/*
 * Hands the dependency graph the FirebaseApp the holder carries, passing it through a3.c_2.b on
 * each get.
 */
package app.injection;

import com.google.firebase.FirebaseApp;

import javax.inject.Provider;

public final class FirebaseAppFactory implements Provider {
    /**
     * Read on every get, so the holder's current firebaseApp is what comes back.
     */
    public final ComponentHolder holder;

    public FirebaseAppFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Returns the app stored in the holder at construction, unchanged.
        FirebaseApp firebaseApp = this.holder.firebaseApp;
        a3.c_2.b(firebaseApp);
        return firebaseApp;
    }
}
