// Stand-in for Play services Identity's SignInClient (obfuscated t6.d_2). beginSignIn fails as
// cancelled (16). getSignInCredentialFromIntent: a test hands in a credential as the
// extras "id", "idToken" and "profilePictureUri" of the result intent; anything else fails as
// cancelled (16).
package t6;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class d_2 extends d6.c_2 {
    public d_2(Activity activity, y5.h_2 options) {
        super(activity, options);
    }

    public final SignInCredential getSignInCredentialFromIntent(Intent intent) throws ApiException {
        if (intent == null || intent.getStringExtra("id") == null) {
            throw new ApiException(new Status(16, "Cancelled by user."));
        }
        String picture = intent.getStringExtra("profilePictureUri");
        return new SignInCredential(intent.getStringExtra("id"), intent.getStringExtra("idToken"),
                picture != null ? Uri.parse(picture) : null);
    }
}
