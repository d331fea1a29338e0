// Stand-in for Play services Identity's BeginSignInRequest (obfuscated y5.a_2) with its
// PasswordRequestOptions (b_2) and GoogleIdTokenRequestOptions (a_3): plain holders.
package y5;

import java.util.List;

public final class a_2 {
    public final b_2 q;
    public final a_3 t;
    public final String u;
    /** Auto-select enabled. */
    public final boolean v;

    public a_2(b_2 passwordRequestOptions, a_3 idTokenRequestOptions, String sessionId, boolean autoSelectEnabled) {
        this.q = passwordRequestOptions;
        this.t = idTokenRequestOptions;
        this.u = sessionId;
        this.v = autoSelectEnabled;
    }

    public static final class b_2 {
        public final boolean q;

        public b_2(boolean supported) {
            this.q = supported;
        }
    }

    public static final class a_3 {
        public final boolean q;
        public final String t;
        public final String u;
        public final boolean v;
        public final String w;
        public final List<String> x;

        public a_3(boolean supported, String serverClientId, String nonce, boolean filterByAuthorizedAccounts,
                String linkedServiceId, List<String> idTokenDepositionScopes) {
            this.q = supported;
            this.t = serverClientId;
            this.u = nonce;
            this.v = filterByAuthorizedAccounts;
            this.w = linkedServiceId;
            this.x = idTokenDepositionScopes;
        }
    }
}
