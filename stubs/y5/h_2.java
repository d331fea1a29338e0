// Stand-in for Play services Identity's SignInOptions (obfuscated y5.h_2): q = session id.
package y5;

public final class h_2 {
    public final String q;

    public h_2(String sessionId) {
        this.q = sessionId;
    }
}
