// Stand-in for Google Mobile Ads' client flag registry (obfuscated k5.n_2): d.c.a(flag) reads a flag;
// every flag is off.
package k5;

public final class n_2 {
    public static final n_2 d = new n_2();
    public final Flags c = new Flags();

    public static final class Flags {
        public final Object a(Object flag) {
            return Boolean.FALSE;
        }
    }
}
