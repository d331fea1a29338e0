/*
 * Supplies the process-wide performance SessionManager through a javax.inject Provider. Each call
 * to get() fetches the shared singleton instead of building a new instance.
 */
package app.injection;

import com.google.firebase.perf.session.SessionManager;

import javax.inject.Provider;

public final class SessionManagerFactory implements Provider {
    /**
     * The holder passed in at construction; get() does not read it.
     */
    public final ComponentHolder appComponent;

    public SessionManagerFactory(ComponentHolder sessionManagerComponent) {
        this.appComponent = sessionManagerComponent;
    }

    @Override
    public final Object get() {
        SessionManager instance = SessionManager.getInstance();
        a3.c_2.b(instance);
        return instance;
    }
}
