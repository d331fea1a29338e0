// Stand-in for Play services' ClientSettings (obfuscated g6.c_2).
package g6;

public final class c_2 {
}
