// Stand-in for Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin): options
// of the Google sign-in API; it carries none here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions implements d6.a_2.c_2 {
}
