/*
 * Runs as an ab.a_2.a_3 task whose a() checks that the default FirebaseApp is not deleted, then
 * fetches FirebasePerformance from its components.
 */
package app.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;

public final class PerfInitTask implements ab.a_2.a_3 {
    @Override
    public final void a() {
        // Looks the component up in the app's container.
        FirebaseApp app = FirebaseApp.getInstance();
        app.checkNotDeleted();
        FirebasePerformance component = (FirebasePerformance) app.componentRuntime.get(FirebasePerformance.class);
    }
}
