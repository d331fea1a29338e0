/*
 * Hands the dependency graph the Firebase installations API held by the holder, passed through
 * a3.c_2.b on each get.
 */
package app.injection;

import com.google.firebase.installations.FirebaseInstallationsApi;

import javax.inject.Provider;

public final class InstallationsFactory implements Provider {
    /**
     * Read on every get, so whatever firebaseInstallations the holder has at that moment is
     * returned.
     */
    public final ComponentHolder holder;


    public InstallationsFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Returns the installations API stored in the holder at construction, unchanged.
        FirebaseInstallationsApi installations = this.holder.firebaseInstallations;
        a3.c_2.b(installations);
        return installations;
    }
}
