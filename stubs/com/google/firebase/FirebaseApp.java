// Stand-in for FirebaseApp (com.google.firebase.FirebaseApp) with the members that the inlined
// get(Class) of the library code calls: checkNotDeleted and its component runtime. There is no
// Firebase here: the runtime has no components.
package com.google.firebase;

public final class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();
    public final ComponentRuntime componentRuntime = new ComponentRuntime();

    public static FirebaseApp getInstance() {
        // Always gives one app here; Firebase throws when no default app was initialized.
        return INSTANCE;
    }

    public final void checkNotDeleted() {
    }

    public static final class ComponentRuntime {
        public final Object get(Class<?> type) {
            return null;
        }
    }
}
