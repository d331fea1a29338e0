// Stand-in for Play services Identity's beginSignIn remote call (obfuscated w2.t_2): holds the client
// and the request; there is no service to run it on.
package w2;

public final class t_2 {
    public final d6.c_2 q;
    public final com.google.android.gms.auth.api.identity.BeginSignInRequest t;

    public t_2(d6.c_2 client, com.google.android.gms.auth.api.identity.BeginSignInRequest request) {
        this.q = client;
        this.t = request;
    }
}
