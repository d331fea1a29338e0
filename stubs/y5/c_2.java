// Stand-in for Play services Identity's SignInCredential (obfuscated y5.c_2): q = id (e-mail),
// y = Google ID token, w = profile picture.
package y5;

import android.net.Uri;

public final class c_2 {
    public final String q;
    public final String y;
    public final Uri w;

    public c_2(String id, String googleIdToken, Uri profilePictureUri) {
        this.q = id;
        this.y = googleIdToken;
        this.w = profilePictureUri;
    }
}
