// Stand-in for Play services' ApiException (com.google.android.gms.common.api.ApiException,
// obfuscated d6.b_2): q = the Status.
package d6;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {
    public final Status q;

    public b_2(Status status) {
        super(status.t + ": " + (status.u != null ? status.u : ""));
        this.q = status;
    }

    public int getStatusCode() {
        return q.t;
    }
}
