// Stand-in for Firebase Performance's ConfigResolver (obfuscated bb.a_2): e = getInstance.
package bb;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 e() {
        return INSTANCE;
    }
}
