// Stand-in for Firebase Performance's SessionManager (com.google.firebase.perf.session): the
// process-wide instance; it keeps no session.
package com.google.firebase.perf.session;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }
}
