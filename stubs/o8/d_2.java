// Stand-in for Play Core's ReviewManagerFactory holder (obfuscated o8.d_2): q_3 = the cached component.
package o8;

public final class d_2 {
    public static e_2 q_3;
}
