// Stand-in for Play services auth's proxy client (obfuscated t6.p).
package t6;

public final class p {
}
