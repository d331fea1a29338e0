// Stand-in for Play services measurement's flag Supplier (obfuscated e7.u2_2): zza_3 = get.
package e7;

public interface u2_2 {
    Object zza_3();
}
