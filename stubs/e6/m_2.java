// Stand-in for Play services' TaskApiCall (com.google.android.gms.common.api.internal.TaskApiCall,
// obfuscated e6.m_2) and its Builder (a_2): a = remote call, b = auto-resolve, c = features.
package e6;

public class m_2 {
    public final Object q;
    public final com.google.android.gms.common.Feature[] t;

    public m_2(Object remoteCall, com.google.android.gms.common.Feature[] features) {
        this.q = remoteCall;
        this.t = features;
    }

    public static final class a_2<A, R> {
        public Object a;
        public boolean b = true;
        public com.google.android.gms.common.Feature[] c;

        /** build(). */
        public final m_2 a() {
            if (a == null) {
                throw new IllegalArgumentException("execute parameter required");
            }
            // The flag b is not passed on, though the library's build hands auto-resolve to the
            // call it makes.
            return new m_2(a, c);
        }
    }
}
