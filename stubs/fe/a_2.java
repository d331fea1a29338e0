// Stand-in for the call options of the merged library code (obfuscated fe.a_2).
package fe;

public final class a_2 {
}
