/*
 * Client builder for the credentials API: given a context, looper, client settings, options and
 * connection callbacks, it creates the credentials client.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import t6.v_2;

public final class CredentialsClientBuilder extends d6.a_2.a_3<v_2, AuthApi.CredentialsOptions>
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
        // The options arrive typed as the generic interface and must be CredentialsOptions, or the
        // cast throws.
        return new v_2(context, looper, clientSettings, (AuthApi.CredentialsOptions) apiOptions,
                connectionCallbacks, connectionFailedListener);
    }
}
