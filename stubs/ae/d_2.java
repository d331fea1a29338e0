// Stand-in for an Apache HttpClient connection parameter type (obfuscated ae.d_2).
package ae;

public final class d_2 {
}
