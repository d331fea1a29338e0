// Stand-in for Play services measurement's flag registry (obfuscated y6.da_2): t.zza() gives the
// flags; every flag reads as off.
package y6;

public final class da_2 {
    public static final da_2 t = new da_2();

    public final Flags zza() {
        return new Flags();
    }

    public static final class Flags {
        public final Object i() {
            return Boolean.FALSE;
        }

        public final Object n() {
            return Boolean.FALSE;
        }
    }
}
