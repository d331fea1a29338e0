package app.perf;

import n9.e_2;

import app.perf.b_2;

public final class PerfInitTask implements ab.a_2.a_3 {
    @Override
    public final void a() {
        // Reads the static logger and looks the component up in the app's container.
        db.a_2 logger = b_2.e;
        e_2 app = e_2.c();
        app.a();
        // The cast throws ClassCastException if the container returns another type.
        b_2 component = (b_2) app.d.a(b_2.class);
    }
}
