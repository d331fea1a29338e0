// Stand-in for Play services' GoogleApiClient (obfuscated d6.d_2): its ConnectionCallbacks (a_2) and
// OnConnectionFailedListener (b_2).
package d6;

public abstract class d_2 {
    public interface a_2 {
    }

    public interface b_2 {
    }
}
