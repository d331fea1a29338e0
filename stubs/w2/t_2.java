// Stand-in for Play services Identity's beginSignIn remote call (obfuscated w2.t_2): holds the client
// and the request; there is no service to run it on.
package w2;

public final class t_2 {
    public final d6.c_2 q;
    public final y5.a_2 t;

    public t_2(d6.c_2 client, y5.a_2 request) {
        this.q = client;
        this.t = request;
    }
}
