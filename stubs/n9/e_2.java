// Stand-in for FirebaseApp (obfuscated n9.e_2): c = getInstance, a = checkNotDeleted, d = its
// component container. There is no Firebase here: the container has no components.
package n9;

public final class e_2 {
    private static final e_2 INSTANCE = new e_2();
    public final Container d = new Container();

    public static e_2 c() {
        return INSTANCE;
    }

    public final void a() {
    }

    public static final class Container {
        public final Object a(Class<?> type) {
            return null;
        }
    }
}
