// Stand-in for Play services' Objects helper (com.google.android.gms.common.internal.Objects,
// obfuscated g6.l_2): a = equal; a_2 = ToStringHelper.
package g6;

import java.util.ArrayList;
import java.util.List;

public final class l_2 {
    public static boolean a(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static final class a_2 {
        private final Object instance;
        private final List<String> fields = new ArrayList<>();

        public a_2(Object instance) {
            this.instance = instance;
        }

        /** add(name, value). */
        public final a_2 a(String name, Object value) {
            fields.add(name + "=" + value);
            return this;
        }

        @Override
        public final String toString() {
            return instance.getClass().getSimpleName() + "{" + String.join(", ", fields) + "}";
        }
    }
}
