// Stand-in for Firebase Remote Config's RemoteConfigComponent (obfuscated nb.k_2).
package nb;

public final class k_2 {
}
