/*
 * Client builder for the Google sign-in API, which passes the context, looper, settings, callbacks
 * and GoogleSignInOptions through to a new sign-in client.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import b6.g_2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInClientBuilder extends d6.a_2.a_3<g_2, GoogleSignInOptions>
{
    @Override
    public final d6.a_2.e_2 a(
            Context context,
            Looper looper,
            g6.c_2 clientSettings,
            d6.a_2.c_2 apiOptions,
            d6.d_2.a_2 connectionCallbacks,
            d6.d_2.b_2 connectionFailedListener)
    {
        // The generic options must be GoogleSignInOptions, and the cast fails otherwise.
        return new g_2(context, looper, clientSettings, (GoogleSignInOptions) apiOptions,
                connectionCallbacks, connectionFailedListener);
    }
}
