// Stand-in for Play services Identity's SignInCredential
// (com.google.android.gms.auth.api.identity.SignInCredential): id (e-mail), Google ID token and
// profile picture.
package com.google.android.gms.auth.api.identity;

import android.net.Uri;

public final class SignInCredential {
    private final String id;
    private final String googleIdToken;
    private final Uri profilePictureUri;

    public SignInCredential(String id, String googleIdToken, Uri profilePictureUri) {
        this.id = id;
        this.googleIdToken = googleIdToken;
        this.profilePictureUri = profilePictureUri;
    }

    public String getId() {
        return id;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }

    public Uri getProfilePictureUri() {
        return profilePictureUri;
    }
}
